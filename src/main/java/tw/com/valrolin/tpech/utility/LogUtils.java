package tw.com.valrolin.tpech.utility;

import android.util.Log;

/**
 * Debug logging that takes any message value, null included.
 */
public class LogUtils {
    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
