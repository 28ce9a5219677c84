/*
 * Walks from the progress menu's first row through the department list and today's sessions to one
 * session's number detail. It checks what each screen shows and which date is passed along. Each
 * screen is fetched with Host.next, and the test waits on its list before drawing rows, because
 * the list fills only after the screen opens.
 */
package tw.com.valrolin.tpech.progress;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.department.DepartmentListActivity;
import tw.com.valrolin.tpech.register.Screens;
import tw.com.valrolin.tpech.testing.Host;

/**
 * The progress menu's first row lists today's departments (WS12), a department today's
 * sessions (WS05), a session its numbers (WS08) and the number being seen (WS17).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressDetailActivityTest {

    @Before
    public void install() {
        Screens.install();
    }

    @Test
    public void todaysSessionShowsItsNumbers() {
        DepartmentListActivity departments = Host.next(Screens.progressMenu(0), DepartmentListActivity.class);
        Screens.tapDepartment(departments.findViewById(android.R.id.list), 0, 0);

        ProgressTimeActivity today = Host.next(departments, ProgressTimeActivity.class);
        ListView sessions = today.findViewById(android.R.id.list);
        // The test waits for exactly three session rows, so it never draws a row from a list that
        // is empty or only partly filled.
        Host.waitUntil(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 3);
        View section101 = sessions.getAdapter().getView(0, null, sessions);
        assertEquals("101", ((TextView) section101.findViewById(R.id.textView_section)).getText().toString());
        // Tapping the morning frame of section 101 is what opens that session's number detail.
        section101.findViewById(R.id.frameLayout_morning).performClick();

        ProgressDetailActivity detail = Host.next(today, ProgressDetailActivity.class);
        // roc(0) is the date string these tests build for offset 0, so the detail was opened for
        // today's session.
        assertEquals(Screens.roc(0), detail.getIntent().getStringExtra("REG_DATE"));
        ListView numbers = detail.findViewById(android.R.id.list);
        TextView now = detail.findViewById(R.id.textView_NumberNow);
        // The test waits on both the number rows and the now-serving label, since both are filled
        // from the answer and reading either early would find it empty.
        Host.waitUntil(() -> numbers.getAdapter().getCount() > 1 && now.getText().length() > 0);
        assertEquals("2", now.getText().toString());
        assertEquals("3", ((TextView) detail.findViewById(R.id.textView_waitNumber)).getText().toString());
        ListAdapter rows = numbers.getAdapter();
        // Row 1 holds two numbers side by side: 01 is finished and 02 is being seen, which matches
        // the now-serving value of 2.
        View first = rows.getView(1, null, numbers);
        assertEquals("01:完成看診", ((TextView) first.findViewById(R.id.textView_status_1)).getText().toString());
        assertEquals("02:看診中", ((TextView) first.findViewById(R.id.textView_status_2)).getText().toString());
        TextView waiting = rows.getView(2, null, numbers).findViewById(R.id.textView_status_1);
        assertEquals("03:未報到", waiting.getText().toString());
        // Number 03 has not checked in, and its status is drawn in the red colour.
        assertEquals(detail.getColor(R.color.red), waiting.getCurrentTextColor());
    }
}
