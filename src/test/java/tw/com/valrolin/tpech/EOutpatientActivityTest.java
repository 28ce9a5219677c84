/*
 * Drives the e-outpatient timetable from the main menu. Tapping menu function 10 starts the
 * timetable screen. Once its expandable list has an adapter, the test expects eight campus groups,
 * with twelve children in the last group. Clicking a group row or a child row is expected to start
 * an ACTION_VIEW intent for that campus's timetable PDF URL.
 */
package tw.com.valrolin.tpech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/** The e-outpatient timetable lists the campuses and opens a campus's timetable PDF. */
@RunWith(RobolectricTestRunner.class)
public class EOutpatientActivityTest {

    @Before
    public void install() {
        Host.install();
        StandIn.ensureStarted();
        MainMenuActivityTest.screenshotChoice(0);
    }

    @Test
    public void campusesOpenTheirTimetablePdf() {
        MainMenuActivity menu = MainMenuActivityTest.open(MainMenuActivityTest.info(0));
        menu.findViewById(R.id.function_10).performClick();
        Intent start = shadowOf(menu).getNextStartedActivity();
        EOutpatientActivity timetable = Robolectric.buildActivity(EOutpatientActivity.class, start).setup().get();
        ExpandableListView list = timetable.findViewById(R.id.expandableList);
        // The adapter is set after the screen loads its data, so the counts can only be read once
        // it appears.
        Host.waitUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        // 院外門診部 without 市府醫務室, which has no timetable of its own
        assertEquals(12, list.getExpandableListAdapter().getChildrenCount(7));

        // Flat position 0 is the first group. Clicking it is expected to open that campus's PDF at
        // once rather than only expanding the group.
        list.performItemClick(null, 0, 0);
        Intent pdf = shadowOf(timetable).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://app.hospital.example/eoutpatient/中興院區.pdf", pdf.getData().toString());

        // A child has a flat list position only while its group is expanded. getFlatListPosition
        // then maps group 7, child 2 to its row.
        list.expandGroup(7);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(7, 2)), 0);
        assertEquals("https://app.hospital.example/eoutpatient/和平院區.pdf", shadowOf(timetable).getNextStartedActivity().getData().toString());
    }
}
