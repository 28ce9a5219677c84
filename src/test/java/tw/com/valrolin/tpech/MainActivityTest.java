/*
 * After setup, the splash screen's content view has a background created from R.drawable.main.
 * Once the main looper has run for main_delay_milliseconds, the splash must have started
 * private_activity and be finishing.
 */
package tw.com.valrolin.tpech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tw.com.valrolin.tpech.testing.Host;

/** The app's first step: the splash shows its picture, then hands over to the privacy screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void install() {
        Host.install();
    }

    @Test
    public void splashShowsItsPictureThenOpensThePrivacyScreen() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.main,
                shadowOf(splash.findViewById(android.R.id.content).getBackground()).getCreatedFromResId());

        // Advances the paused main looper by exactly the configured delay so that the delayed
        // hand-over runs.
        ShadowLooper.idleMainLooper(splash.getResources().getInteger(R.integer.main_delay_milliseconds),
                TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(private_activity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
