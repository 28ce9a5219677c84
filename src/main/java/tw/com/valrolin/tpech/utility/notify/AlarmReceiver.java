/*
 * Receives the broadcasts scheduled by AlarmController and turns each into a notification. A
 * non-empty SHEET_PRINT_NO_SHEET_NO extra selects a refill reminder that opens CM16I01_Refill_Main
 * with FROM set to 16. Otherwise a registration reminder opens RegisterDetailActivity with FROM
 * set to 0, and its text is built from hospital, time and department extras. Both paths post to a
 * channel named after the package and use notification id 0, so a new reminder replaces whichever
 * one is showing.
 */
package tw.com.valrolin.tpech.utility.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import tw.com.valrolin.tpech.M16_Refill.CM16I01_Refill_Main;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.check.RegisterDetailActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Alerm", "onReceive");
        Bundle bundle = intent.getExtras();
        // A broadcast without extras cannot say which reminder it is, so nothing is shown.
        if(bundle == null)
            return;
        String msg = "";
        // Refill reminders carry a sheet number; all others are registration reminders
        if(("" + bundle.getString("SHEET_PRINT_NO_SHEET_NO")).equals("") || bundle.getString("SHEET_PRINT_NO_SHEET_NO") == null) {
            Log.d("onReceive", "掛號");
            // FROM is written into the bundle before the bundle is copied onto the activity
            // intent, so the opened screen can tell which reminder launched it.
            bundle.putInt("FROM", 0);

            String strHospId = bundle.getString("HOSP_ID");
            String strHdeptCode = bundle.getString("HDEPT_CODE");
            String strSectNo = bundle.getString("SECT_NO");
            String strNoonCode = bundle.getString("NOON_CODE");
            String strRegDate = bundle.getString("REG_DATE");
            String strRegSeq = bundle.getString("REG_SEQ");
            String strTimeText = bundle.getString("TIME_TEXT");
            String strHospName = bundle.getString("HOSP_NAME");
            String strHdeptName = bundle.getString("HDEPT_NAME");


            // Each part is appended only when present; with a hospital name and department but no
            // time text, msg becomes the name plus a fixed suffix on one line and the department
            // on the next.
            if(!TextUtils.isEmpty(strHospName))
                msg += strHospName + "院區\n";
            if(!TextUtils.isEmpty(strTimeText))
                msg += strTimeText + "\n";
            if(!TextUtils.isEmpty(strHdeptName))
                msg += strHdeptName;

            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
                return;

            Intent rushIntent = new Intent(context, RegisterDetailActivity.class);
            // The category joins six fields in the same order BootCompleteReceiver uses for the
            // alarm category; it makes each appointment's activity intent distinct, so request
            // code 1 with FLAG_UPDATE_CURRENT does not overwrite another appointment's pending
            // intent. A missing field is joined as the text null.
            rushIntent.addCategory(strHospId + strHdeptCode + strSectNo + strNoonCode +
                    strRegDate + strRegSeq);
            rushIntent.putExtras(bundle);

            // API 31 and later require a mutability flag, added to FLAG_UPDATE_CURRENT there.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 1, rushIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

            // The title is only the app name; the appointment details go into the expandable
            // big-text body.
            String strInfo = context.getString(R.string.app_name);

            // The channel id is the package name, shared by both reminder types.
            String channelId = context.getPackageName();
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(msg);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(
                            context, channelId)
                            .setContentTitle(strInfo)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setWhen(when)
                            .setStyle(bigText)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH);

            // From API 26 a notification needs an existing channel; the channel is created before
            // notify on every broadcast, and creating one that already exists does not make a
            // second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // Fixed id 0 means each new reminder replaces the previous one rather than stacking.
            notificationManager.notify(0, mBuilder.build());
        }else{
            Log.d("Alerm", "領藥");
            bundle.putInt("FROM", 16);
            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
                return;

            // No category is added, so all refill reminders share one pending intent and
            // FLAG_UPDATE_CURRENT replaces its extras with the latest bundle.
            Intent intentSheetNoMain = new Intent(context, CM16I01_Refill_Main.class);
            intentSheetNoMain.putExtras(bundle);

            PendingIntent pendingIntent = PendingIntent.getActivity(context , 1, intentSheetNoMain, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);


            String strInfo = "提醒您於預約時間攜帶健保卡及慢箋單醫院領取";
            Log.d("strInfo", strInfo);

            // The title becomes the app name with a refill-notice suffix.
            strInfo = context.getString(R.string.app_name) + "-"+"慢箋領藥通知";
            String channelId = context.getPackageName();
            // Unlike the registration branch, this uses plain single-line content text with no
            // BigTextStyle.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(
                            context, channelId)
                            .setContentTitle(strInfo)
                            .setContentText("提醒您於預約時間攜帶健保卡及慢箋單醫院領取")
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setWhen(when)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // Same id 0 as the registration branch, so a refill reminder also replaces a showing
            // registration reminder.
            notificationManager.notify(0, mBuilder.build());


        }
    }

}
