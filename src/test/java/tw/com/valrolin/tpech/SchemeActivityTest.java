/*
 * Drives SchemeActivity with ACTION_VIEW links under Robolectric and checks where each link leads.
 * Setup installs the app through Host and sets the main menu tests' screenshot choice, and open
 * builds the activity around the link's Intent. The Taiwan Pay test stores a result address
 * through TWPay, counts local callback broadcasts and reads the PayViewer start. The other test
 * first empties the screens tracked by LifecycleCallbacks, so the same link can be tried with no
 * live screen and then with one.
 */
package tw.com.valrolin.tpech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.paymentActive.PayViewer;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.utility.TWPay;

/** Links into the app; a Taiwan Pay return goes to its result page, other links reopen the app. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    /**
     * Context from Host.install; TWPay stores the result address in it and LocalBroadcastManager
     * is looked up from it.
     */
    private Context app;

    @Before
    public void install() {
        app = Host.install();
        MainMenuActivityTest.screenshotChoice(0);
    }

    private static SchemeActivity open(String link) {
        // setup() runs create, start and resume, so the link has already been handled, and finish
        // called, by the time the instance is returned.
        return Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void twPayReturnBroadcastsAndOpensTheStoredResultPage() {
        // This stored address is the base of the page PayViewer gets; the link's query string is
        // appended to it, as the assertion on TransResUrl below shows.
        TWPay.setTransResUrl(app, "https://app.hospital.example/twpay/result");
        AtomicInteger callbacks = new AtomicInteger();
        // Registered before the link is opened so the callback broadcast is counted; exactly one
        // is expected per return.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callbacks.incrementAndGet();
            }
        }, new IntentFilter("taipei.gov.tpech.twpay.callback"));

        SchemeActivity scheme = open("hospreg://twpay.hospital.example?responseCode=0000&orderNumber=A12");
        assertEquals(1, callbacks.get());
        assertTrue(scheme.isFinishing());
        Intent result = shadowOf(scheme).getNextStartedActivity();
        assertEquals(PayViewer.class.getName(), result.getComponent().getClassName());
        assertEquals("https://app.hospital.example/twpay/result?responseCode=0000&orderNumber=A12", result.getStringExtra("TransResUrl"));
        assertEquals("Y", result.getStringExtra("isURL"));
    }

    @Test
    public void otherLinksReopenTheAppOnlyWhenNoScreenIsAlive() {
        // the screens of earlier runs in this process are gone, as after the app was closed
        LifecycleCallbacks callbacks = LifecycleCallbacks.getInstance();
        // Each pass destroys the screen getCurrAct reports, so the loop ends only when
        // onActivityDestroyed removes it and getCurrAct falls back to null.
        for (Activity gone; (gone = callbacks.getCurrAct()) != null; ) {
            callbacks.onActivityDestroyed(gone);
        }
        // With no live screen, the link must start MainActivity as well as finish.
        SchemeActivity cold = open("tpechreg://back?status=1");
        assertTrue(cold.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(cold).getNextStartedActivity().getComponent().getClassName());

        // Building and setting up any activity gives the app a live screen for the second open.
        Robolectric.buildActivity(private_activity.class).setup();
        // Clears the recorded starts so that an earlier one cannot be read by the null check on
        // warm below.
        shadowOf(cold).clearNextStartedActivities();
        SchemeActivity warm = open("tpechreg://back?status=1");
        assertTrue(warm.isFinishing());
        assertNull(shadowOf(warm).getNextStartedActivity());
    }
}
