/*
 * Creates platform notification channels from an id, name and importance; ensureLoaded only loads
 * the class.
 */
package tw.com.valrolin.tpech;

import android.app.NotificationChannel;

public final class NotificationChannelHelper {

    // 無動作，呼叫時僅確保此類別已載入
    public static void ensureLoaded() {
    }

    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
