// The paid records of a family member and the receipt of one of them.
package tw.com.valrolin.tpech.paymentActive;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.testing.Host;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends PayScreens {

    @Test
    public void aCertifiedMembersPaidRecordOpensItsReceipt() throws Exception {
        // Marks the app certified in the payment preferences before the member list opens.
        SharedPreferencesHelper.getInstance(app, "payment").setCertify();
        storeMember("A123456789", "王小明", "19800315");
        M11_I02_My_Family_List members = fromMenu(M11_I02_My_Family_List.class);
        ListView memberList = members.findViewById(R.id.lst_m10i10_familylist);
        // Builds the first row through the adapter before the click.
        memberList.getAdapter().getView(0, null, memberList);
        memberList.performItemClick(null, 0, 0);

        M10_I06_Query records = Host.next(members, M10_I06_Query.class);
        ListView list = records.findViewById(R.id.lst_m10i06_feelist);
        Host.waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // The ID is shown masked: its last three characters become ***.
        assertEquals("王小明(A123456***)", text(records, R.id.txtQueryUserName));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1021", ((TextView) row.findViewById(R.id.txt_m10i06_item_medicineNo)).getText().toString());
        row.findViewById(R.id.btn_m10i06_detail).performClick();

        M10_I05_Pay_Detail receipt = Host.next(records, M10_I05_Pay_Detail.class);
        assertEquals("R2023120100001", text(receipt, R.id.txt_m10i05_receiptNo1));
        assertEquals("2023/12/01 10:20:00", text(receipt, R.id.txt_m10i05_trans_time1));
        // tableRow1 is hidden on a receipt reached from the records.
        assertEquals(View.GONE, receipt.findViewById(R.id.tableRow1).getVisibility());
        // The stored 19800315 is shown as 1980年03月15日.
        assertEquals("1980年03月15日", text(receipt, R.id.txt_m10i05_birthday1));
        // In a fee row the label is child 0 and the amount is child 3, here 150.
        TableRow first = (TableRow) receipt.<TableLayout>findViewById(R.id.TableLayout1).getChildAt(0);
        assertEquals("掛號費", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("150", ((TextView) first.getChildAt(3)).getText().toString());
    }
}
