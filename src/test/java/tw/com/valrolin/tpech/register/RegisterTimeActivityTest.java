/*
 * Opens the timetable while the weeks answer is closed, dismisses the no-data dialog, then retries
 * with it open. It then follows the weeks, dates and day pages down to tapping a session, and
 * checks the extras the form is started with. The pagers and spinner are filled after answers
 * arrive, so each step waits before it reads or clicks.
 */
package tw.com.valrolin.tpech.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/**
 * The department's timetable. WS10 gives the bookable weeks (Retry after a closed answer),
 * WS05 the sessions of the chosen week; a date shows its page and an open session opens the form.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTimeActivityTest {

    @Before
    public void install() {
        Screens.install();
    }

    @Test
    public void retryLoadsTheWeeksAndAnOpenSessionOpensTheForm() {
        // regClosed is set before setup because the weeks are requested as the screen is set up,
        // with no other action needed.
        StandIn.set("regClosed", "Y");
        Intent start = new Intent().putExtra("HOSP_ID", "G").putExtra("HOSP_NAME", "中興院區")
                .putExtra("HDEPT_CODE", "0100").putExtra("HDEPT_NAME", "家庭醫學科");
        RegisterTimeActivity screen = Robolectric.buildActivity(RegisterTimeActivity.class, start).setup().get();
        FragmentManager fm = screen.getSupportFragmentManager();
        Host.waitUntil(() -> fm.findFragmentByTag("AlertDialogFragment") != null);
        AlertDialog noData = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("AlertDialogFragment")).getDialog();
        // Accepting the dialog leaves the screen showing no_data, with the retry button as the way
        // forward.
        noData.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.no_data), ((TextView) screen.findViewById(R.id.textView_message)).getText().toString());

        StandIn.set("regClosed", "N");
        // regClosed is put back to N first, so the retry's answer returns the weeks.
        screen.findViewById(R.id.button_retry).performClick();
        Spinner weeks = screen.findViewById(R.id.spinner_interval);
        Host.waitUntil(() -> weeks.getAdapter() != null);
        // The interval spinner is filled with four bookable weeks.
        assertEquals(4, weeks.getAdapter().getCount());

        ViewPager dates = screen.findViewById(R.id.viewPager_date);
        // The date pager has 8 pages, and its view tagged 1 must be laid out before it can be
        // clicked.
        Host.waitUntil(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 8 && dates.findViewWithTag(1) != null);
        dates.findViewWithTag(1).performClick();
        ViewPager days = screen.findViewById(R.id.viewPager_day);
        // Tapping date tag 1 moves the day pager to page 1.
        assertEquals(1, days.getCurrentItem());
        // instantiateItem returns the fragment already made for page 1 rather than building a new
        // one.
        ListFragment tomorrow = (ListFragment) days.getAdapter().instantiateItem(days, 1);
        ListAdapter sessions = tomorrow.getListAdapter();
        View section101 = sessions.getView(0, null, tomorrow.getListView());
        assertEquals("王大明", ((TextView) section101.findViewById(R.id.textView_morning)).getText().toString());
        section101.findViewById(R.id.frameLayout_morning).performClick();

        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterActionActivity.class.getName(), form.getComponent().getClassName());
        // REG_DATE is roc(1), which matches page 1, and noon code 1 is the morning frame that was
        // tapped.
        assertEquals(Screens.roc(1), form.getStringExtra("REG_DATE"));
        assertEquals("1", form.getStringExtra("NOON_CODE"));
        assertEquals("101", form.getStringExtra("SECT_NO"));
        assertEquals("D1001", form.getStringExtra("DR_CODE"));
        assertEquals("N", form.getStringExtra("PHONE_FLAG"));
    }
}
