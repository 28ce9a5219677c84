/*
 * Gives RegisterTimeDayFragment two hand-built rows and checks each cell's enabled state and note.
 * It then checks that a tap passes the date on and that a reused row view is reset. Each row holds
 * three cells, morning, afternoon and night, and null means there is no session.
 */
package tw.com.valrolin.tpech.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

/** The timetable cells: open, stopped, full, past, today's full session that stays open, and a recycled row. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTimeDayFragmentTest {

    @Before
    public void install() {
        Host.install();
    }

    /** A WS05 session as RegisterTimeWeekFragment keeps it. */
    private static String[] cell(String noon, String sect, String stop, String full, int offset, String over) {
        // Positions used here: 0 is noon, 1 is section, 6 is stopped, 7 is full, 9 is the date,
        // and 10 is the flag that past cells set.
        return new String[] {noon, sect, "D1001", "王大明", "", "", stop, full, "", Screens.roc(offset), over, "N"};
    }

    private static void check(View row, int frame, int note, boolean enabled, String noteText) {
        assertEquals(enabled, row.findViewById(frame).isEnabled());
        TextView shown = row.findViewById(note);
        // A hidden note is compared as null, so an expected value of null means no note is shown.
        assertEquals(noteText, shown.getVisibility() == View.VISIBLE ? shown.getText().toString() : null);
    }

    @Test
    public void eachCellStateShows() {
        List<String[][]> rows = new ArrayList<>();
        // Row 0 is tomorrow: the morning is open, the afternoon is stopped and the night is full.
        rows.add(new String[][] {cell("1", "101", "N", "N", 1, "N"), cell("2", "101", "Y", "N", 1, "N"), cell("3", "101", "N", "Y", 1, "N")});
        // Row 1 is today: the morning has flag 10 set to Y, the afternoon is full and there is no
        // night session.
        rows.add(new String[][] {cell("1", "102", "N", "N", 0, "Y"), cell("2", "102", "N", "Y", 0, "N"), null});
        // Index 5 of row 0's night cell makes its substitute label appear, and the recycled-row
        // check relies on that.
        rows.get(0)[2][5] = "李醫師";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RegisterTimeDayFragment day = RegisterTimeDayFragment.newInstance("G", "中興院區", "0100", "家庭醫學科", rows);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, day).commitNow();

        String full = host.getString(R.string.full);
        View open = day.getListAdapter().getView(0, null, day.getListView());
        check(open, R.id.frameLayout_morning, R.id.textView_morningNote, true, null);
        // A stopped cell is disabled and noted as a holiday, and a full cell is disabled and noted
        // as full.
        check(open, R.id.frameLayout_afternoon, R.id.textView_afternoonNote, false, host.getString(R.string.holiday));
        check(open, R.id.frameLayout_night, R.id.textView_nightNote, false, full);

        View today = day.getListAdapter().getView(1, null, day.getListView());
        check(today, R.id.frameLayout_morning, R.id.textView_morningNote, false, null);
        // Today's full afternoon stays enabled, even though it is still noted as full.
        check(today, R.id.frameLayout_afternoon, R.id.textView_afternoonNote, true, full);
        check(today, R.id.frameLayout_night, R.id.textView_nightNote, false, null);
        assertFalse(today.findViewById(R.id.textView_night).getVisibility() == View.VISIBLE);

        today.findViewById(R.id.frameLayout_afternoon).performClick();
        // Tapping the enabled afternoon starts the form with today's date.
        assertEquals(Screens.roc(0), shadowOf(host).getNextStartedActivity().getStringExtra("REG_DATE"));

        // row 1, drawn into row 0's recycled view, has no night session and so no substitute
        assertEquals(View.VISIBLE, open.findViewById(R.id.textView_nightSubstitute).getVisibility());
        day.getListAdapter().getView(1, open, day.getListView());
        assertEquals(View.GONE, open.findViewById(R.id.textView_nightSubstitute).getVisibility());
    }
}
