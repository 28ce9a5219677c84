/*
 * Schedules and cancels a one-shot wake-up broadcast to AlarmReceiver, carrying the caller's
 * Bundle as extras. Each alarm is identified only by its intent category, because both methods use
 * the same component, package and request code 1. cancelAlarm therefore finds an alarm only when
 * given the exact category string used in setAlarm.
 */
package tw.com.valrolin.tpech.utility.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmController {
    public static void setAlarm(Context context, Bundle bundle, String category, long time)
    {
        // Times at or before now are dropped silently, so an alarm for a past moment is never
        // scheduled and never fires at once.
        if (time <= System.currentTimeMillis())
        {
            return;
        }


        Intent intent = new Intent(context, AlarmReceiver.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setPackage(context.getPackageName());
        intent.addCategory(category);
        // Extras are not part of PendingIntent matching, so with FLAG_UPDATE_CURRENT a second call
        // with the same category replaces the earlier alarm's extras and time rather than adding
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT |  PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // RTC_WAKEUP counts wall-clock milliseconds and wakes the device when the alarm is
            // due.
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }



    public static void cancelAlarm(Context context, String category)
    {

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.addCategory(category);

        // Rebuilds a PendingIntent equal to the one from setAlarm, same class, package, category
        // and request code, so the alarm manager can match and remove it.
        PendingIntent cancelAlarm = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT |  PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (am != null) {
            am.cancel(cancelAlarm);
            // Also cancels the PendingIntent itself so it is not reused later.
            cancelAlarm.cancel();
        }
    }
}
