/*
 * Restores registration reminders after the device boots, since the system does not keep alarms
 * set with AlarmManager across a reboot. It reads every row of the register table, rebuilds the
 * extras AlarmReceiver expects from fixed column positions, and schedules each future row through
 * AlarmController. Only the register table is read here.
 */
package tw.com.valrolin.tpech.utility.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import tw.com.valrolin.tpech.utility.database.Database;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ( intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Database database = new Database(context);

            // Each row is an array of strings indexed by column; the indices below assume the
            // table's column order.
            String[][] register = database.search("register");
            if (register != null) {
                long now = Calendar.getInstance().getTimeInMillis();
                for (int i = 0; i < register.length; i++) {
                    // Column 14 holds the alarm time in epoch milliseconds; a non-numeric value
                    // makes parseLong throw NumberFormatException, which ends the loop.
                    long alarmTime = Long.parseLong(register[i][14]);
                    // Rows whose time has passed are skipped, which also keeps setAlarm from
                    // dropping them.
                    if (alarmTime > now) {
                        Bundle bundle = new Bundle();
                        bundle.putString("HOSP_ID", register[i][1]);
                        bundle.putString("HDEPT_CODE", register[i][2]);
                        bundle.putString("SECT_NO", register[i][3]);
                        bundle.putString("NOON_CODE", register[i][4]);
                        bundle.putString("HOSP_NAME", register[i][5]);
                        bundle.putString("REG_DATE", register[i][6]);
                        bundle.putString("TIME_TEXT", register[i][7]);
                        bundle.putString("HDEPT_NAME", register[i][8]);
                        bundle.putString("DR_TEXT", register[i][9]);
                        bundle.putString("REG_SEQ", register[i][10]);
                        // Column 11 is stored as text but read back as an int extra.
                        bundle.putInt("PATID_Type", Integer.parseInt(register[i][11]));
                        bundle.putString("PAT_IDNO", register[i][12]);
                        bundle.putString("PAT_BIRTH", register[i][13]);
                        bundle.putString("NOTICE", register[i][15]);


                        // Joins columns 1, 2, 3, 4, 6 and 10 (hospital, department, section, noon
                        // code, date, sequence), the same order AlarmReceiver uses, so later
                        // cancelAlarm calls with that string still match.
                        String category = register[i][1] + register[i][2] + register[i][3] + register[i][4] + register[i][6] + register[i][10];
                        AlarmController.setAlarm(context, bundle, category, alarmTime);
                    }
                }
            }
        }
    }
}
