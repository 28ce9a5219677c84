package tw.com.valrolin.tpech.department;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.register.RegisterTimeActivity;
import tw.com.valrolin.tpech.register.Screens;
import tw.com.valrolin.tpech.testing.Host;

/** J06: the main menu's register button opens the campus's departments (WS11), grouped; a department opens its timetable. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentListActivityTest {

    @Before
    public void install() {
        Screens.install();
    }

    @Test
    public void departmentsAreGroupedAndOpenTheTimetable() {
        Intent start = new Intent().putExtra("WHICH", (byte) 0).putExtra("HOSP_ID", "G").putExtra("HOSP_NAME", "中興院區");
        DepartmentListActivity screen = Robolectric.buildActivity(DepartmentListActivity.class, start).setup().get();
        assertEquals(screen.getString(R.string.active_register), ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());

        ExpandableListView list = screen.findViewById(android.R.id.list);
        Host.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("內科", adapter.getGroup(0));
        assertEquals(2, adapter.getChildrenCount(0));

        list.expandGroup(0);
        View child = adapter.getChildView(0, 1, false, null, list);
        list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);

        RegisterTimeActivity timetable = Screens.next(screen, RegisterTimeActivity.class);
        assertEquals("心臟內科", ((TextView) timetable.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("0110", timetable.getIntent().getStringExtra("HDEPT_CODE"));
        assertEquals("G", timetable.getIntent().getStringExtra("HOSP_ID"));
    }
}
