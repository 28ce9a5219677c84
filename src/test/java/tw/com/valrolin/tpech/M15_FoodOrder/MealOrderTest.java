/*
 * Tests the meal order screen CM15I01_FoodInfo opened by Meals.open. The first test checks row
 * contents, picking a take date from a dialog, the plus button, and the intent that carries the
 * order lines to CM15I02_PayInfo. The second test checks that amounts stay within 0 and the row
 * spinner's count minus one, and that a new take date resets the amount to 0. It also checks that
 * WS603GetFmsPayInfo refuses one more than a day's maxAmount from WS602GetFmsAmount.
 */
package tw.com.valrolin.tpech.M15_FoodOrder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsAmount;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsPayInfoData;
import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.COdrData;
import tw.com.valrolin.tpech.R;

/** Ordering meals with take dates and amounts; the quantity limits; the FMS authKey. */
@RunWith(RobolectricTestRunner.class)
public class MealOrderTest {

    @Before
    public void install() {
        Meals.install();
    }

    @Test
    public void mealsAreOrderedWithADateAndAmount() {
        CM15I01_FoodInfo food = Meals.open("B223456782", "19830808");
        ListView list = food.findViewById(R.id.lst_m15i01_data);
        // Position 1 is the fixed M02 plan: its amount is 3 and its amount spinner is hidden.
        View plan = list.getAdapter().getView(1, null, list);
        assertEquals("普通餐", text(plan, R.id.txt_m15i01_row_ordname));
        assertEquals("3", text(plan, R.id.edt_m15i01_row_amount));
        assertEquals(View.GONE, plan.findViewById(R.id.sp_m15i01_amount).getVisibility());

        list.getChildAt(0).findViewById(R.id.btn_m15i01_row_select_date).performClick();
        // The date dialog offers three take dates.
        AlertDialog dates = (AlertDialog) Meals.dialog();
        assertEquals(3, dates.getListView().getAdapter().getCount());
        shadowOf(dates).clickOnItem(1);
        // Lets the item click's effect reach the list before row 0 is read again.
        shadowOf(Looper.getMainLooper()).idle();
        View meal = list.getChildAt(0);
        String day = Meals.roc(2);
        // Dialog item 1 corresponds to Meals.roc(2), shown split 3/2/2 with slashes.
        assertEquals(day.substring(0, 3) + "/" + day.substring(3, 5) + "/" + day.substring(5), text(meal, R.id.txt_m15i01_row_date));
        meal.findViewById(R.id.btn_m15i01_row_add_one).performClick();

        food.findViewById(R.id.btn_m15i01_SendOrderStep1).performClick();
        Intent pay = shadowOf(food).getNextStartedActivity();
        assertEquals(CM15I02_PayInfo.class.getName(), pay.getComponent().getClassName());
        assertEquals("00234567", pay.getStringExtra("patNo"));
        COdrData[] lines = (COdrData[]) pay.getSerializableExtra("OdrDataAry");
        assertEquals(2, lines.length);
        // Order lines follow adapter order: the chosen meal first, then the plan from roc(1) with
        // its fixed 3.
        assertEquals("M01 1 " + day, lines[0].odrCode + " " + lines[0].amount + " " + lines[0].takeDate);
        assertEquals("M02 3 " + Meals.roc(1), lines[1].odrCode + " " + lines[1].amount + " " + lines[1].takeDate);

        // a recycled row shows and edits the item it is given, not the one it was made for
        ListAdapter adapter = list.getAdapter();
        // Passing row 0's view as convertView for position 2 checks reuse: the returned view must
        // show item 2 and its own spinner of three entries (0 to 2).
        View recycled = adapter.getView(2, list.getChildAt(0), list);
        assertEquals("營養補充品", text(recycled, R.id.txt_m15i01_row_ordname));
        assertEquals(3, ((Spinner) recycled.findViewById(R.id.sp_m15i01_amount)).getAdapter().getCount());
        recycled.findViewById(R.id.btn_m15i01_row_add_one).performClick();
        // The plus click on the reused view raised item 2 to 1, while item 0 keeps its own 1, so
        // the button acts on the item bound last.
        assertEquals("1", text(adapter.getView(2, null, list), R.id.edt_m15i01_row_amount));
        assertEquals("1", text(adapter.getView(0, null, list), R.id.edt_m15i01_row_amount));
    }

    @Test
    public void quantitiesStayWithinTheDayLimits() throws Exception {
        CM15I01_FoodInfo food = Meals.open("A123456789", "19800315");
        food.findViewById(R.id.btn_m15i01_SendOrderStep1).performClick();
        // Sending with every amount at 0 is refused with this message; the dialog is dismissed
        // before the test goes on.
        assertEquals("訂餐資料全為0", Meals.message(Meals.dialog()));
        Meals.dialog().dismiss();

        ListView list = food.findViewById(R.id.lst_m15i01_data);
        View row = list.getChildAt(0);
        // The highest amount is the spinner count minus one: a count of 4 offers 0 to 3, so max is
        // 3.
        int max = ((Spinner) row.findViewById(R.id.sp_m15i01_amount)).getAdapter().getCount() - 1;
        // Clicks max + 1 times, one more than needed, so the final text shows that plus stops at
        // max; the minus loop likewise stops at 0.
        for (int i = 0; i <= max; i++) {
            row.findViewById(R.id.btn_m15i01_row_add_one).performClick();
        }
        assertEquals(String.valueOf(max), text(row, R.id.edt_m15i01_row_amount));
        for (int i = 0; i <= max; i++) {
            row.findViewById(R.id.btn_m15i01_row_dec_one).performClick();
        }
        assertEquals("0", text(row, R.id.edt_m15i01_row_amount));

        // another take date starts again from 0, up to what is left of that day
        row.findViewById(R.id.btn_m15i01_row_add_one).performClick();
        // Leaves amount 1 on the current date, then opens the date dialog by clicking the date
        // text.
        row.findViewById(R.id.txt_m15i01_row_date).performClick();
        AlertDialog dates = (AlertDialog) Meals.dialog();
        // Reads the remaining amount that dialog item 2 shows, before choosing that date.
        String left = text(dates.getListView().getAdapter().getView(2, null, dates.getListView()), R.id.txt_m15i01_dlg_row_maxamount);
        shadowOf(dates).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        row = list.getChildAt(0);
        assertEquals("0", text(row, R.id.edt_m15i01_row_amount));
        // The spinner offers 0 to what is left: if left is "5", the count is 6.
        assertEquals(Integer.parseInt(left) + 1, ((Spinner) row.findViewById(R.id.sp_m15i01_amount)).getAdapter().getCount());

        // the meal service refuses more than is left of a day
        CFmsAmount[] days = new CFmsAmount().WS602GetFmsAmount("TPG", "00123456", "M01", Meals.roc(1));
        CFmsPayInfoData payInfo = new CFmsPayInfoData();
        // Asks for one more than the day's maxAmount, e.g. maxAmount "4" sends "5".
        payInfo.WS603GetFmsPayInfo("TPG", "00123456", "[{\"odrCode\":\"M01\",\"amount\":\""
                + (Integer.parseInt(days[0].maxAmount) + 1) + "\",\"takeDate\":\"" + days[0].takeDate + "\"}]");
        assertEquals("流質餐訂購數量超過上限", payInfo.strWSErrMsg);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
