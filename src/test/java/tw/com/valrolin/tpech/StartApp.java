/*
 * Replays a launch from the home screen. It resolves the app's LAUNCHER activity through the
 * package manager, then builds each screen the app starts by itself, running the main looper after
 * each one and taking the next started intent from the application shadow until none is queued.
 * The last screen's view tree, and a showing dialog if there is one, go to print, which writes
 * their visible texts and buttons to standard output.
 */
package tw.com.valrolin.tpech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/**
 * The start command (README): starts the stand-in server, launches the app's LAUNCHER activity
 * the way a launcher does, follows the screens the app opens by itself, and prints the texts and
 * buttons of the first screen that waits for the user. Run with -Dtest=StartApp; the normal test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.ensureStarted();
        Application app = Host.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Only the first match is used; if the query found nothing, get(0) would throw.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // NEW_TASK is added because the start comes from outside any activity, as a launcher's
        // does.
        launch.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity screen = null;
        // Starts are read from the application shadow rather than from one activity's, so a screen
        // started by any earlier screen is followed.
        for (Intent next = launch; next != null; next = shadowOf(app).getNextStartedActivity()) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            // runToEndOfTasks also runs delayed posts, so a screen that opens the next one after a
            // delay has queued that start before the loop asks for it.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
        // screen is never null here, because the loop body always runs at least once for the
        // launch intent.
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // The latest dialog can belong to an earlier screen, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * A hidden view (INVISIBLE or GONE) stops the walk, so nothing inside a hidden group is
     * printed. Groups are walked in child order, and only leaf TextViews with text print.
     * CompoundButton is tested before Button because it is a subclass: a checkbox "Agree" prints
     * "[ ] Agree", a button "OK" prints "[OK]", and any other text prints as is.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.println(view instanceof CompoundButton ? "[ ] " + text
                    : view instanceof Button ? "[" + text + "]" : text);
        }
    }
}
