package tw.com.valrolin.tpech;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alveno.websdk.AlveNoWebSDK;

/**
 * The manifest's application: tracks the live activities for SchemeActivity, gives the version
 * code that Database uses as its schema version, and starts the indoor-map SDK.
 */
public class AppApplication extends Application {
    /** Manifest meta-data of the application that holds the indoor-map SDK's app key. */
    private static final String ALVENO_APP_KEY = "com.alveno.websdk.APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(LifecycleCallbacks.getInstance());

        // Without a configured key the SDK stays uninitialised and openMap only logs.
        String appKey = getMetaData(ALVENO_APP_KEY);
        if (appKey != null && !appKey.isEmpty()) {
            AlveNoWebSDK.init(this, appKey);
        }
    }

    @SuppressWarnings("deprecation")
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppApplication", e.toString());
            return 1;
        }
    }

    private String getMetaData(String name) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
