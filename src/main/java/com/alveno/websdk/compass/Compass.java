/*
 * Turns orientation-sensor readings into a heading. The first listener passed to start registers
 * this object with the sensor service, and stop unregisters only once the last listener is gone.
 * Each event goes through compassHeading and is throttled to one delivery per 100 ms. It is then
 * written to the shared AlveNoDataShare bearing and passed to each listener in list order.
 */
package com.alveno.websdk.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.alveno.websdk.data.AlveNoDataShare;

import java.util.ArrayList;
import java.util.List;

/**
 * 类用于处理指南针数据，计算朝向
 */
public class Compass implements SensorEventListener {
    private SensorManager sensorManager;

    private Sensor mSensor;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private ArrayList<CompassListener> listeners = new ArrayList<>();
    private long lastUploadTime = 0;

    private String TAG = "Compass";

    public void start(CompassListener listener) {
        try {
            listeners.add(listener);

            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

            if (sensors != null && sensors.size() > 0) {
                mSensor = sensors.get(0);
                // Only the first listener triggers registration, so later start calls share one
                // subscription; the listener is kept even when no orientation sensor exists.
                if (listeners.size() == 1)
                    sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {
            Log.d(TAG, "start failed " + ex.toString());
        }
    }

    public void stop(CompassListener listener) {
        try {
            if (sensorManager != null) {
                listeners.remove(listener);

                if (listeners.size() == 0)
                    sensorManager.unregisterListener(this);
            }
        } catch (Exception ex) {
            Log.d(TAG, "stop failed " + ex.toString());
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null || event.values.length < 3) return;

        float heading = compassHeading(event.values[0], event.values[1], event.values[2]);

        if (listeners.size() == 0) return;

        long currTime = System.currentTimeMillis();
        // lastUploadTime starts at 0, so the first event passes. With later events 60 ms apart,
        // the gap must exceed 100 ms, so every second event is dropped.
        if (currTime - lastUploadTime > 100) {
            lastUploadTime = currTime;

            AlveNoDataShare.getInstance().setBearing(heading);

            // One try wraps the whole loop, so a listener that throws ends delivery to the
            // listeners after it for this event.
            try {
                for (int i = 0; i < listeners.size(); i++)
                    listeners.get(i).updateHeading(heading);
            } catch (Exception ex) {
                Log.d(TAG, "onSensorChanged " + ex.toString());
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private float compassHeading(float heading, float pitch, float roll) {
        // Below 70 degrees of pitch the sensor azimuth is returned as is; steeper tilts recompute
        // it from azimuth, pitch and roll.
        if (Math.abs(pitch) < 70)
            return heading;

        double x = heading * Math.PI / 180;
        double y = roll * Math.PI / 180;
        double mx = Math.cos(x);
        double my = Math.sin(x);
        double mz = Math.sin(pitch * Math.PI / 180);
        double gx = Math.cos(y);
        double gz = Math.sin(y);

        double xh = -mx * gz - my * mz * gx;
        double yh = -my * gz + mx * mz * gx;
        // atan2 gives radians in (-π, π], so the negated degree value falls in [-180, 180) rather
        // than 0 to 360. For azimuth 90, pitch 90 and roll 0: xh=-1 and yh≈0, atan2 gives -π/2,
        // and h is 90.
        double h = -(Math.atan2(xh, yh) * 57.29577951308232);

        return (float) h;
    }
}
