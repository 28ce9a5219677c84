/*
 * Ties an activity to a broadcast action. registBroad registers a receiver that finishes the
 * activity on any broadcast matching the action, and unregistBroad removes it. The receiver stays
 * registered on the given context until unregistBroad runs. registBroad replaces the held
 * receiver, so pair each call with unregistBroad.
 */
package tw.com.valrolin.tpech.paymentActive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Closes the given activity when the app broadcasts the registered action, so one payment screen
 * can close the others.
 */
public class FinishActivity {
    /**
     * A shared action name callers can pass to registBroad and broadcast.
     */
    public static final String FINISH_ACTIVITY = "tw.com.valrolin.tpech.paymentActive.FINISH_ACTIVITY";

    private final Context mContext;
    private final Activity mActivity;
    private BroadcastReceiver mReceiver;

    public FinishActivity(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    public void registBroad(String action) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mActivity.finish();
            }
        };
        IntentFilter filter = new IntentFilter(action);
        // Only the app's own broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions have no export flag, so the receiver is registered without one.
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Does nothing before registBroad or when called a second time, because the field is cleared
     * after unregistering.
     */
    public void unregistBroad() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
