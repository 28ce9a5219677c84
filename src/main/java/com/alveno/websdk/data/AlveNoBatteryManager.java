/*
 * Keeps the shared battery level current. The constructor seeds it from the BatteryManager
 * capacity property. startMonitor registers a receiver for ACTION_BATTERY_CHANGED, which writes
 * each broadcast's "level" extra to AlveNoDataShare, and stopMonitor removes that receiver.
 */
package com.alveno.websdk.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class AlveNoBatteryManager {

    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context,
                              Intent intent) {

            // A broadcast without a "level" extra stores -1.
            int level = intent.getIntExtra("level",-1);
            AlveNoDataShare.getInstance().setBatteryLevel(level);
        }
    };

    Context context;

    public AlveNoBatteryManager(Context context) {
        this.context = context;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int currentLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        AlveNoDataShare.getInstance().setBatteryLevel(currentLevel);
    }

    public void startMonitor() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public void stopMonitor() {
        // This must follow startMonitor, because Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        context.unregisterReceiver(receiver);
    }

}
