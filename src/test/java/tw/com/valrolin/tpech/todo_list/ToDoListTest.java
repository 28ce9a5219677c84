package tw.com.valrolin.tpech.todo_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.valrolin.tpech.todo_list.Screens.click;
import static tw.com.valrolin.tpech.todo_list.Screens.dialog;
import static tw.com.valrolin.tpech.todo_list.Screens.message;
import static tw.com.valrolin.tpech.todo_list.Screens.open;
import static tw.com.valrolin.tpech.todo_list.Screens.row;
import static tw.com.valrolin.tpech.todo_list.Screens.rows;
import static tw.com.valrolin.tpech.todo_list.Screens.text;
import static tw.com.valrolin.tpech.todo_list.Screens.type;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.M10_I03_Fee_List;
import tw.com.valrolin.tpech.testing.Host;
import tw.com.valrolin.tpech.testing.StandIn;
import tw.com.valrolin.tpech.todo_list.model.ApiResponse;
import tw.com.valrolin.tpech.todo_list.model.BaseResultItem;
import tw.com.valrolin.tpech.todo_list.model.IDisplayableItem;
import tw.com.valrolin.tpech.todo_list.model.MultiTypeAdapter;
import tw.com.valrolin.tpech.todo_list.model.Type1Result;
import tw.com.valrolin.tpech.todo_list.model.Type2Result;
import tw.com.valrolin.tpech.todo_list.model.Type3Result;
import tw.com.valrolin.tpech.todo_list.model.Type4Result;

/** The to-do list with its details, barcode and payment, form print settings, the item types. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListTest {

    /**
     * Installs the app and starts the server before each test.
     */
    @Before
    public void setUp() {
        Screens.install();
    }

    /**
     * Opens the query for campus G and sets the ID field.
     */
    private static ToDoListQuery query(int isFrom, String id, String birthday) {
        ToDoListQuery query = open(ToDoListQuery.class, new Intent().putExtra("hospitalID", "G")
                .putExtra("hospitalName", "中興院區").putExtra("isFrom", isFrom));
        type(query, R.id.edt_certificate, id);
        // Calls the screen's dialog callback directly instead of opening the date picker, passing
        // the birthday as a slash-separated string.
        query.onDialogFragmentClick(1, 0, birthday);
        return query;
    }

    @Test
    public void theToDoListShowsEveryHospitalsItemsWithTheirDetailsBarcodeAndPayment() {
        ToDoListQuery query = query(ToDoListQuery.IsFromToDoList, "A123456789", "69/2/15");
        ((CheckBox) query.findViewById(R.id.check)).setChecked(true);
        // click idles the looper once; Host.next then waits for the started screen and asserts its
        // type.
        click(query, R.id.btn_qry);

        ToDoListQueryList list = Host.next(query, ToDoListQueryList.class);
        // Waits until the adapter holds exactly four items.
        RecyclerView items = rows(list, R.id.recycler, 4);
        assertEquals("王O明", text(list, R.id.user_name));
        // row() lays the list out again on every call, because an adapter change detaches row
        // views; the service time shows up after the rows, so it is awaited.
        Host.waitUntil(() -> text(row(items, 2), R.id.textView_service_time).contains("週一至週五 08:00-17:00"));
        assertEquals("200", text(row(items, 1), R.id.textView_amount));

        click(list, R.id.img_barcode);
        AlertDialog barcode = dialog();
        // The barcode dialog raises window brightness to full, and closing it lowers it again.
        assertEquals(1.0f, list.getWindow().getAttributes().screenBrightness, 0f);
        barcode.findViewById(R.id.customCloseButton).performClick();
        Host.waitUntil(() -> list.getWindow().getAttributes().screenBrightness != 1.0f);

        row(items, 1).findViewById(R.id.btnPayment).performClick();
        Intent pay = Host.started(list);
        // The payment Intent uses hospital ID TPG rather than G, and here the chart number is the
        // clinic number's first eight digits (00123456 of 00123456000101).
        assertEquals("TPG", pay.getStringExtra("hospitalID"));
        assertEquals("00123456000101", pay.getStringExtra("clinicNo"));
        assertEquals("00123456", pay.getStringExtra("chartNo"));
        // The fee list is built from that Intent directly, as the system would start it.
        M10_I03_Fee_List fees = open(M10_I03_Fee_List.class, pay);
        Host.waitUntil(() -> text(fees, R.id.textView1).length() > 0);
        assertEquals("王小明：共1筆待繳費用", text(fees, R.id.textView1));

        row(items, 1).findViewById(R.id.btnDetail).performClick();
        ToDoListDetail bill = Host.next(list, ToDoListDetail.class);
        ListView lines = bill.findViewById(R.id.list);
        // Waits for both bill lines before reading row 1.
        Host.waitUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
        assertEquals("部分負擔", text(lines.getAdapter().getView(1, null, lines), R.id.self_items));
        click(bill, R.id.btn_payment);
        // Paying from the bill detail sends the same clinic number as paying from the list row.
        assertEquals("00123456000101", Host.started(bill).getStringExtra("clinicNo"));

        row(items, 2).findViewById(R.id.btnDetail).performClick();
        // The detail button of row 2 opens the exam detail instead, so the row's item type decides
        // the screen.
        ToDoListExamDetail exam = Host.next(list, ToDoListExamDetail.class);
        ListView examItems = exam.findViewById(R.id.list);
        Host.waitUntil(() -> examItems.getAdapter() != null && examItems.getAdapter().getCount() == 2);
        assertEquals("Abdominal ultrasound", text(examItems.getAdapter().getView(0, null, examItems), R.id.tv_exam_eng));
    }

    @Test
    public void formPrintSettingsAreLoadedAndSaved() {
        // isFrom FormSetting sends the same query to FormSettingActivity.
        ToDoListQuery query = query(ToDoListQuery.IsFromFormSetting, "F129876548", "55/10/20");
        click(query, R.id.btn_qry);

        FormSettingActivity settings = Host.next(query, FormSettingActivity.class);
        ListView forms = settings.findViewById(R.id.list);
        Host.waitUntil(() -> forms.getAdapter() != null && forms.getAdapter().getCount() == 4);
        View registration = forms.getAdapter().getView(0, null, forms);
        assertTrue(((ToggleButton) registration.findViewById(R.id.toggleButton)).isChecked());
        assertEquals(View.VISIBLE, registration.findViewById(R.id.tv_hint).getVisibility());
        // Row 1 is hidden by a layout height of 0, not removed from the adapter.
        assertEquals(0, forms.getAdapter().getView(1, null, forms).getLayoutParams().height);

        ((ToggleButton) forms.getAdapter().getView(2, null, forms).findViewById(R.id.toggleButton)).setChecked(true);
        // the list scrolls: row 2 is drawn again into row 0's recycled view, whose toggle was on
        forms.getAdapter().getView(2, registration, forms);
        // Saving shows a confirmation dialog only after the server has answered.
        click(settings, R.id.button_right_2);
        assertEquals("設定成功", message(dialog()));
        // The toggle turned on in row 2 is stored in the server's print flags for chart 00345678
        // under key "3".
        assertEquals("Y", StandIn.state().getAsJsonObject("todo").getAsJsonObject("printFlags")
                .getAsJsonObject("00345678").get("3").getAsString());
    }

    @Test
    public void eachToDoTypeHasItsOwnRowAndOthersAreEmpty() {
        // Types 1 to 4 and an unlisted 9; the 9 becomes a plain BaseResultItem.
        String json = "{\"IsSuccess\":\"Y\",\"ResultList\":[{\"TYPE\":\"1\"},{\"TYPE\":\"2\"},{\"TYPE\":\"3\"},{\"TYPE\":\"4\"},{\"TYPE\":\"9\"}]}";
        List<IDisplayableItem> items = ApiResponse.processResponse(RuntimeEnvironment.getApplication(),
                ApiResponse.ToDoAPI.GetTODOInfo, new SoapPrimitive(json)).getResultList();
        List<Class<?>> types = Arrays.asList(Type1Result.class, Type2Result.class, Type3Result.class, Type4Result.class, BaseResultItem.class);
        int[] layouts = {R.layout.layout_todo_list_item_type_1, R.layout.layout_todo_list_item_type_2,
                R.layout.layout_todo_list_item_type_3, R.layout.layout_todo_list_item_type_4, R.layout.layout_empty};
        // The adapter gets no listener, which is enough for getItemViewType.
        MultiTypeAdapter adapter = new MultiTypeAdapter(RuntimeEnvironment.getApplication(), items, null);
        for (int i = 0; i < layouts.length; i++) {
            assertEquals(types.get(i), items.get(i).getClass());
            // The view type is the layout resource ID itself, so TYPE 9 maps to layout_empty.
            assertEquals(layouts[i], adapter.getItemViewType(i));
        }
    }
}
