// The host's part of running the app under Robolectric: what an install does before the app starts.
package tw.com.valrolin.tpech.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.Manifest;

import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

public final class Host {

    private Host() {
    }

    /** The permissions the app asks for at run time; the user grants these, not the install. */
    private static final List<String> RUNTIME = Arrays.asList(Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.RECORD_AUDIO);

    /** Grants the install-time permissions that the manifest asks for. */
    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions) {
                if (!RUNTIME.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }
}
