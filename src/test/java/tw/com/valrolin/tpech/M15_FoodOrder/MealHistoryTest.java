/*
 * Creates a paid meal order through CFmsPaymentData.WS606FmsPayment, then opens CM15I04_DataQuery
 * for the same ID and checks the listed order. It then checks the order's detail screen
 * CM15I05_OrderDetail and the hand-off back to the family list. Meals.install() runs before each
 * test. The StandIn key "bankDebitPaid" is set to "Y" only around the payment call and reset to
 * "N" right after.
 */
package tw.com.valrolin.tpech.M15_FoodOrder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.M15_FoodOrder.BaseClass.CFmsPaymentData;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.M11_I02_My_Family_List;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;

/** The paid meal orders of a family member, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class MealHistoryTest {

    @Before
    public void install() {
        Meals.install();
    }

    @Test
    public void aPaidOrderIsListedWithItsDetail() {
        // a 3-day meal plan paid by bank transfer, as the pay screen sends it
        CFmsPaymentData payment = new CFmsPaymentData();
        StandIn.set("bankDebitPaid", "Y");
        // One order line, code M02, amount 3, take date Meals.roc(1), total 750; the returned
        // array supplies receiptNo for the detail check.
        CFmsPaymentData[] paid = payment.WS606FmsPayment("TPG", "F129876548", "00345678",
                "[{\"odrCode\":\"M02\",\"amount\":\"3\",\"takeDate\":\"" + Meals.roc(1) + "\"}]", "750", "004", "04012345678901");
        StandIn.set("bankDebitPaid", "N");
        // An empty strWSErrMsg is what marks the payment call as successful.
        assertEquals("", payment.strWSErrMsg);

        Bundle b = new Bundle();
        b.putString("hospitalID", "TPG");
        b.putString("hospitalName", "中興院區");
        b.putString("IDNumber", "F129876548");
        b.putString("Birthday", "19661120");
        b.putString("Name", "陳志強");
        b.putString("payType", "3");
        b.putString("payFlag", "N");
        CM15I04_DataQuery history = Robolectric.buildActivity(CM15I04_DataQuery.class, new Intent().putExtras(b)).setup().get();
        ListView orders = history.findViewById(R.id.lst_m15i04_data);
        // The history list fills asynchronously, so the test waits for both an adapter and a first
        // row.
        Host.waitUntil(() -> orders.getAdapter() != null && orders.getChildCount() > 0);
        assertEquals(1, orders.getAdapter().getCount());
        String today = Meals.roc(0);
        // The 7-character roc(0) value is split 3/2/2 into year/month/day with slashes, so the
        // listed order date is today.
        assertEquals("中興院區 " + today.substring(0, 3) + "/" + today.substring(3, 5) + "/" + today.substring(5) + " 750",
                text(orders.getChildAt(0), R.id.txt_m15i04_row_hospital_name) + " " + text(orders.getChildAt(0), R.id.txt_m15i04_row_date_order)
                        + " " + text(orders.getChildAt(0), R.id.txt_m15i04_row_total_price));

        shadowOf(orders).performItemClick(0);
        CM15I05_OrderDetail detail = Robolectric.buildActivity(CM15I05_OrderDetail.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // The detail's order number must equal the receiptNo returned by the payment call, tying
        // the detail to that order.
        assertEquals(paid[0].receiptNo, text(detail.getWindow().getDecorView(), R.id.txt_m15i05_order_number));
        ListView lines = detail.findViewById(R.id.lst_m15i05_data);
        // Position 1 of the detail list holds the single ordered line.
        View line = lines.getAdapter().getView(1, null, lines);
        // Expected name, date text, amount 3 and daily flag of the M02 plan line.
        assertEquals("普通餐 開始取餐日 3 每日", text(line, R.id.txt_m15i05_row_odrname) + " " + text(line, R.id.txt_m15i05_row_date_desc)
                + " " + text(line, R.id.txt_m15i05_row_amount) + " " + text(line, R.id.txt_m15i05_row_everyday));

        detail.findViewById(R.id.btn_m15i05_Finished).performClick();
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(M11_I02_My_Family_List.class.getName(), back.getComponent().getClassName());
        // Finishing returns to M11_I02_My_Family_List with fun set to "query".
        assertEquals("query", back.getStringExtra("fun"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
