/*
 * Turns a reminder broadcast into a high-priority system notification. onReceive acts only on
 * intents that carry extras and the CMedUseNotification.BC_ACTION action. It wakes the screen and
 * posts a notification whose tap opens M12_I05_MedUseNotiDlg with the bag number, id and message.
 * The pid extra must be a decimal integer string, since it serves as both the PendingIntent
 * request code and the notification id.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import tw.com.valrolin.tpech.M12_MedUseQuery.M12_I05_MedUseNotiDlg;
import tw.com.valrolin.tpech.R;

public class CMedNotiReceiver extends BroadcastReceiver {

    public static final String TAG_WAKE_UP = "tch:wakeup";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() == null)
            return;
        Bundle objBundle = intent.getExtras();
        if(objBundle == null)
            return;
        if(!intent.getAction().equals(CMedUseNotification.BC_ACTION)) return;

        String strNOTIFICATIONID = objBundle.getString("pid");
        String strMSG = objBundle.getString("msg");
        // Concatenating with an empty string turns a missing title or bag number into the text
        // null instead of a null reference; msg is passed on unchanged.
        String strTTL = "" + objBundle.getString("title");
        String strBAGNO = "" + objBundle.getString("bagNumber");

        long lngTime = System.currentTimeMillis();
        Intent objIntent = new Intent(context, M12_I05_MedUseNotiDlg.class);

        Bundle bundle = new Bundle();
        bundle.putString("bagNumber", strBAGNO);
        bundle.putString("pid", strNOTIFICATIONID);
        // The dialog receives the message under the key message, not msg.
        bundle.putString("message", strMSG);
        Log.v("bundle","["+strBAGNO+"]["+strNOTIFICATIONID+"][");
        objIntent.putExtras(bundle);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;

        int nFlag = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        PowerManager.WakeLock wakelock = pm.newWakeLock(nFlag, TAG_WAKE_UP);
        // This wake lock turns the screen on. Its timeout of 5 * 60 * 1000 = 300000 ms frees it if
        // the release below is not reached, for example when the notification service is missing.
        wakelock.acquire(5 * 60 * 1000);

        int nIntentFlag;
        // From API 31 (S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // there. FLAG_UPDATE_CURRENT puts the newest extras into an existing intent with the same
        // request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            nIntentFlag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        else nIntentFlag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        // Integer.valueOf throws NumberFormatException for a null or non-numeric pid, so nothing
        // is posted.
        int nID = Integer.valueOf(strNOTIFICATIONID);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nID, objIntent, nIntentFlag);

        String strChannelId = context.getPackageName();
        NotificationCompat.Builder objBuilder = new NotificationCompat.Builder(context, strChannelId)
                .setContentTitle(strTTL)
                .setContentText(strMSG)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(lngTime)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;

        // Channels exist from API 26 (O). The channel whose id is the package name is created
        // before notify, so the builder's channel id resolves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String strName = context.getString(R.string.CHANNEL_NAME);
            NotificationChannel channel = new NotificationChannel(strChannelId, strName, NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }

        int pid = Integer.valueOf(strNOTIFICATIONID);
        // A later broadcast with the same pid replaces this notification.
        nm.notify(pid, objBuilder.build());
        wakelock.release();


    }
}
