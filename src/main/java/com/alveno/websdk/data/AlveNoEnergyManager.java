/*
 * Puts the location client to sleep when the shared compass bearing stops changing. start runs a
 * Timer task every monitorInterval ms, 5000 by default, which compares the bearing against a
 * reference value. After minQuietCountSetSleep quiet ticks in a row (60 by default, about 300 s)
 * it calls changeToSleep(true), and a change above 5 degrees calls changeToSleep(false). setClient
 * must be called before the first transition.
 */
package com.alveno.websdk.data;

import android.util.Log;

import com.alveno.websdk.AlveNoLocationService;

import java.util.Timer;
import java.util.TimerTask;

public class AlveNoEnergyManager {
    protected static final String TAG = "AlveNoEnergyManager";

    private static AlveNoEnergyManager instance = new AlveNoEnergyManager();

    private float preBearing = -1;

    private int monitorInterval = 5000;

    private int minQuietCountSetSleep = 60;

    private int quietCount = 0;

    private boolean inQuiet = false;

    private AlveNoLocationService client;

    public static AlveNoEnergyManager getInstance() {
        return instance;
    }

    public void setClient(AlveNoLocationService client) {
        this.client = client;
    }

    public void setEnergyMontor(int monitorInterval, int minQuietCountSetSleep) {
        this.monitorInterval = monitorInterval;
        this.minQuietCountSetSleep = minQuietCountSetSleep;
    }

    Timer timer = null;
    private TimerTask newMonitorTask() {
        return new TimerTask() {
        @Override
        public void run() {
            float bearing = AlveNoDataShare.getInstance().getBearing();
            // The reference moves only when the change exceeds 5 degrees, so slow drift adds up:
            // readings of 0, 3 and 6 count two quiet ticks, then 6 resets the reference.
            if (preBearing == -1 || Math.abs(bearing - preBearing) > 5) {
                preBearing = bearing;
                quietCount = 0;

                if(inQuiet){
                    Log.d(TAG, "设置非休眠");
                    inQuiet = false;
                    client.changeToSleep(false);
                }
            } else {
                quietCount++;
                // inQuiet makes the sleep signal fire once per quiet spell, although quietCount
                // keeps rising.
                if (quietCount >= minQuietCountSetSleep && !inQuiet) {
                    Log.d(TAG, "设置休眠");
                    inQuiet = true;
                    client.changeToSleep(true);
                }
            }
        }
    };
    }

    public void start() {
        if (timer == null) {
            timer = new Timer();
            // The first check runs at once, and monitorInterval is read here, so setEnergyMontor
            // affects only later starts.
            timer.schedule(newMonitorTask(), 0, monitorInterval);
        }
    }

    public void stop() {
        if (timer != null) {
            // quietCount, inQuiet and preBearing are kept, so a restart continues from the earlier
            // state.
            timer.cancel();
            timer = null;
        }
    }

    public boolean isSleep(){
        return inQuiet;
    }
}
