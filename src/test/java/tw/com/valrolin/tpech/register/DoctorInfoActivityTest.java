/*
 * Checks that tapping the form's doctor image passes that session's doctor code on and loads the
 * doctor's page. It also checks that an answer arriving after the doctor screen is destroyed does
 * not make the test fail.
 */
package tw.com.valrolin.tpech.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** The form's doctor link asks WS09 for the doctor's page and shows it. */
@RunWith(RobolectricTestRunner.class)
public class DoctorInfoActivityTest {

    @Before
    public void install() {
        Screens.install();
    }

    @Test
    public void theDoctorsPageIsShown() {
        RegisterActionActivity form = Robolectric.buildActivity(RegisterActionActivity.class,
                RegisterActionActivityTest.session(1, "101", "1", "D1001")).setup().get();
        // The form is built from the D1001 session extras, so D1001 is the code expected in DR_ID.
        form.findViewById(R.id.imageView_doctor).performClick();
        DoctorInfoActivity info = Host.next(form, DoctorInfoActivity.class);
        assertEquals("D1001", info.getIntent().getStringExtra("DR_ID"));

        WebView page = info.findViewById(R.id.webView_info);
        // The web view becomes visible only once the page has been loaded, so the URL is read
        // after that point.
        Host.waitUntil(() -> page.getVisibility() == View.VISIBLE);
        assertEquals("https://reg.hospital.example/RegApp/Doctor.aspx?DR_CODE=D1001", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anAnswerThatComesAfterTheScreenClosedIsDropped() {
        ActivityController<DoctorInfoActivity> screen = Robolectric.buildActivity(DoctorInfoActivity.class,
                new Intent().putExtra("DR_ID", "D9999")).setup();
        // The fragment is also a Runnable, and its reference is taken before teardown so that it
        // can still be run afterwards.
        Runnable fetch = (Runnable) screen.get().getSupportFragmentManager().findFragmentByTag("DoctorInfoFragment");
        screen.pause().stop().destroy();
        // The "no page for this doctor" answer reaches the fragment after it has gone.
        fetch.run();
        // Idling runs whatever the call posted to the main thread. There is no assertion, so the
        // test passes as long as none of that work throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
