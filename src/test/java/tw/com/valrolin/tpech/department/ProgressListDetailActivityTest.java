/*
 * Opens the counter screen from the progress menu and checks its rows, then presses 更新 and checks
 * that the rows come back. The refresh field is cleared first, so its next non-empty text marks
 * the new answer.
 */
package tw.com.valrolin.tpech.department;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.register.Screens;
import tw.com.valrolin.tpech.testing.Host;

/** The progress menu's counter row shows each counter's number (WS25); 更新 asks again. */
@RunWith(RobolectricTestRunner.class)
public class ProgressListDetailActivityTest {

    @Before
    public void install() {
        Screens.install();
    }

    @Test
    public void theCountersShowTheirNumbers() {
        // Screens.progressMenu(1) gives the menu screen; Host.next takes the counter screen it
        // started.
        ProgressListDetailActivity counters = Host.next(Screens.progressMenu(1), ProgressListDetailActivity.class);
        assertEquals("掛號批價櫃台", ((TextView) counters.findViewById(R.id.textView_title)).getText().toString());
        ListView list = counters.findViewById(R.id.lv_m16i01_func_list);
        TextView refreshed = counters.findViewById(R.id.textView_refresh);
        // Two counters are expected in the answer.
        Host.waitUntil(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("掛號批價1號櫃台", ((TextView) first.findViewById(R.id.tv_ServiceName)).getText().toString());
        assertEquals("1032", ((TextView) first.findViewById(R.id.tv_SeqNo)).getText().toString());

        // Cleared so the wait below ends only once the refresh answer has set the text again.
        refreshed.setText("");
        counters.findViewById(R.id.button_right_2).performClick();
        // A touch while the new numbers are on their way lays the rows out again.
        list.onTouchModeChanged(true);
        Host.waitUntil(() -> refreshed.getText().length() > 0);
        // After the touch and the refresh, the adapter still holds both counters.
        assertEquals(2, list.getAdapter().getCount());
    }
}
