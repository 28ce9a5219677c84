/*
 * Tracks whether the app is in the foreground by writing "N" into the shared static
 * MainActivity.isBackground flag on start and "Y" on stop.
 */
package tw.com.valrolin.tpech;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleObserver implements LifecycleObserver {
    public static final String TAG = "tw.com.valrolin.tpech.AppLifecycleObserver";

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        Log.d("START", "START");
        MainActivity.isBackground = "N";
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        Log.d("ON_STOP", "ON_STOP");
        MainActivity.isBackground = "Y";
    }
}
