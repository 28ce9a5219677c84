// Test support for the registration screens (area C): the install and the stand-in server, the
// screenshot question answered, the next screen built from the Intent the last one fired, ROC dates.
package tw.com.valrolin.tpech.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.time.LocalDate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.valrolin.tpech.Constant;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

public final class Screens {

    private Screens() {
    }

    /** Installs the app, starts the server and answers the screenshot question asked on every screen. */
    public static Application install() {
        StandIn.ensureStarted();
        Application app = Host.install();
        app.getSharedPreferences(Constant.SCREENSHOT_SETTING, 0).edit().putInt("isEnabled", 1).commit();
        return app;
    }

    /** The screen the activity started last, built from that Intent; it must be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** ROC yyyMMdd of the day offset days from today, as the timetable gives it. */
    public static String roc(int offset) {
        LocalDate d = LocalDate.now().plusDays(offset);
        return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
    }

    /** The message of the latest platform alert dialog, once one is showing. */
    public static String alertMessage() {
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
