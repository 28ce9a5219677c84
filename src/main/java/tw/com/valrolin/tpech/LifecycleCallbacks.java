package tw.com.valrolin.tpech;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities, most recently created or resumed last. AppApplication
 * registers the one instance; SchemeActivity asks it whether the app is already running.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleCallbacks INSTANCE = new LifecycleCallbacks();

    private final List<Activity> mActivities = new ArrayList<>();

    public static LifecycleCallbacks getInstance() {
        return INSTANCE;
    }

    /** The activity most recently created or resumed that is not destroyed, or null. */
    public Activity getCurrAct() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    private void moveToTop(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
