/*
 * Opens DepartmentListActivity for a campus and checks the grouped departments and the timetable a
 * child opens, using Screens.tapDepartment and Host.next. A second test closes the screen and then
 * runs its list fragment as a Runnable, so the answer arrives after the screen is destroyed. That
 * test has no assertion, so it fails only if something throws.
 */
package tw.com.valrolin.tpech.department;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.register.RegisterTimeActivity;
import tw.com.valrolin.tpech.register.Screens;
import tw.com.valrolin.tpech.testing.Host;

/** The main menu's register button opens the campus's departments (WS11), grouped; a department opens its timetable. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentListActivityTest {

    @Before
    public void install() {
        Screens.install();
    }

    @Test
    public void departmentsAreGroupedAndOpenTheTimetable() {
        // WHICH set to byte 0 must give the active_register title.
        Intent start = new Intent().putExtra("WHICH", (byte) 0).putExtra("HOSP_ID", "G").putExtra("HOSP_NAME", "中興院區");
        DepartmentListActivity screen = Robolectric.buildActivity(DepartmentListActivity.class, start).setup().get();
        assertEquals(screen.getString(R.string.active_register), ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());

        ExpandableListView list = screen.findViewById(android.R.id.list);
        // Group 0, child 1 is 心臟內科 in 內科, which has two children; its code 0110 and the campus id
        // go to the timetable.
        Screens.tapDepartment(list, 0, 1);
        assertEquals("內科", list.getExpandableListAdapter().getGroup(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        RegisterTimeActivity timetable = Host.next(screen, RegisterTimeActivity.class);
        assertEquals("心臟內科", ((TextView) timetable.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("0110", timetable.getIntent().getStringExtra("HDEPT_CODE"));
        assertEquals("G", timetable.getIntent().getStringExtra("HOSP_ID"));
    }

    @Test
    public void anAnswerThatComesAfterTheScreenClosedIsDropped() {
        // Campus Z has no departments, so the fetch's answer is the empty one.
        Intent start = new Intent().putExtra("WHICH", (byte) 0).putExtra("HOSP_ID", "Z").putExtra("HOSP_NAME", "無科院區");
        ActivityController<DepartmentListActivity> screen = Robolectric.buildActivity(DepartmentListActivity.class, start).setup();
        // The fragment is looked up by its tag and cast to Runnable so its fetch can be run by
        // hand.
        Runnable fetch = (Runnable) screen.get().getSupportFragmentManager().findFragmentByTag("DepartmentExpandableListFragment");
        screen.pause().stop().destroy();
        // The fetch's "no departments" answer reaches the fragment after it has gone.
        fetch.run();
        // Runs everything the late answer posted to the main looper; a throw there fails the test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
