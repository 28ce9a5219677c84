/*
 * Takes one listed registration through reminder and cancellation. open clicks row 0 of a
 * RegisterListActivity and builds the detail from the intent started for a result, and giveBack
 * hands the finished detail's result code and intent back to the list, because separately built
 * activities do not exchange results by themselves. The test checks the database row and the alarm
 * after the reminder is confirmed. It then cancels through the confirm dialog and the progress
 * dialog, and checks that the row, the alarm, the registration and the list entry are all gone.
 */
package tw.com.valrolin.tpech.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.register.Screens;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.utility.database.Database;
import tw.com.valrolin.tpech.utility.database.Table;

/**
 * A listed registration (with the reminder from the list) gets a reminder (local row and
 * alarm under its category), then is cancelled with WS20 "G", which drops the row, the alarm and
 * the list entry.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterDetailActivityTest {

    /**
     * Application from Screens.install; the Database and the alarm lookups are opened on it.
     */
    private Application app;

    @Before
    public void install() {
        app = Screens.install();
    }

    private static RegisterDetailActivity open(RegisterListActivity list) {
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        return Robolectric.buildActivity(RegisterDetailActivity.class, shadowOf(list).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    private static void giveBack(RegisterListActivity list, RegisterDetailActivity detail) {
        // A detail that has not finished has no result to give back, so this is asserted first.
        assertTrue(detail.isFinishing());
        // The detail's own start intent is passed as the request, matching the
        // startActivityForResult the list made.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void aRemindedRegistrationIsCancelled() {
        Intent start = new Intent().putExtra("PATID_Type", 0).putExtra("PAT_IDNO", "A109876547")
                .putExtra("PAT_BIRTH", "0800101").putExtra("HOSP_ID", "G");
        RegisterListActivity list = Robolectric.buildActivity(RegisterListActivity.class, start).setup().get();
        assertEquals("[G|家庭醫學科|6]", CheckRegisterActivityTest.rows(list).toString());
        // The six fields are the lookup key of the reminder row, in this order; the alarm category
        // is the same fields joined with no separator, for example "G" + "0100" + "101" + "1" +
        // Screens.roc(4) + "6".
        String[] key = {"G", "0100", "101", "1", Screens.roc(4), "6"};
        String category = String.join("", key);

        RegisterDetailActivity detail = open(list);
        ((ToggleButton) detail.findViewById(R.id.toggleButton_remind)).setChecked(true);
        detail.findViewById(R.id.button_confirm).performClick();
        assertNotNull(new Database(app).search("register", Table.QUERY_COLUMNS, key));
        assertNotNull(Screens.alarm(app, category));
        giveBack(list, detail);
        ListView rows = list.findViewById(android.R.id.list);
        // Renders row 0 again to check that the reminder icon is visible after the list has
        // received the detail's result.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.imageView_remind).getVisibility());

        detail = open(list);
        // A reopened detail reads the saved reminder back, so the toggle starts checked.
        assertTrue(((ToggleButton) detail.findViewById(R.id.toggleButton_remind)).isChecked());
        detail.findViewById(R.id.button_cancel).performClick();
        AlertDialog sure = Screens.dialog(detail, "AlertDialogFragment");
        assertEquals(detail.getString(R.string.check_cancel), ((TextView) sure.findViewById(android.R.id.message)).getText().toString());
        Screens.press(sure, AlertDialog.BUTTON_POSITIVE);
        // A ProgressDialog among the shown dialogs shows that the cancel request has been sent.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

        // Copied to a new local because the lambda below needs an effectively final variable, and
        // detail is reassigned above.
        RegisterDetailActivity cancelling = detail;
        // The reply dialog is read only after no fragment tagged "AlertDialogFragment3" remains.
        Host.waitUntil(() -> cancelling.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment3") == null);
        AlertDialog done = Screens.dialog(detail, "AlertDialogFragment");
        assertEquals("取消掛號成功。", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        assertNull(new Database(app).search("register", Table.QUERY_COLUMNS, key));
        assertNull(Screens.alarm(app, category));
        // The registration itself is gone as well, not only the local row and the alarm.
        assertNull(Screens.registration("00789012", Screens.roc(4), "101"));

        Screens.press(done, AlertDialog.BUTTON_POSITIVE);
        giveBack(list, detail);
        // After the result is handed back, the count shows "0" and the adapter has no rows.
        assertEquals("0", ((TextView) list.findViewById(R.id.textView_number)).getText().toString());
        assertEquals(0, rows.getAdapter().getCount());
    }
}
