/*
 * Hands out increasing notification IDs from one process-wide AtomicInteger. Init seeds the
 * counter from SharedPreferences and saveData writes it back, so IDs keep growing across restarts
 * when Init runs before getID.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

public class CNotificationID {

    private static final AtomicInteger counter = new AtomicInteger(0);

    public static void Init(Context context){
        SharedPreferences settings = context.getSharedPreferences("Notifiction", Context.MODE_PRIVATE);
        int t = settings.getInt("NotiID", 1);
        counter.set(t);
    }

    public static int getID() {
        return (counter.incrementAndGet());
    }

    public static void saveData(Context context){

        SharedPreferences app_settings = context.getSharedPreferences("Notifiction", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = app_settings.edit();
        // getID advances the counter, so the stored value is one past the last ID issued. After
        // issuing 5, this stores 6, and the next run's first ID is 7.
        settingsEditor.putInt("NotiID", getID());
        settingsEditor.commit();

    }

}
