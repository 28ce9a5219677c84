/*
 * Shows the itemised self-paid charges for a visit and lets the user go on to pay them. onCreate
 * sends the JSON built from the intent extras to the GetReceiptInfo SOAP method, and the success
 * callback fills the list with each item's name and amount. The payment button starts the payment
 * screen for the clinic number and hospital carried in the extras. When that screen returns OK,
 * onActivityResult shows its message in a dialog.
 */
package tw.com.valrolin.tpech.todo_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapFault;

import tw.com.valrolin.tpech.BaseListActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.M10_I02_ID_Enter;
import tw.com.valrolin.tpech.todo_list.model.ApiResponse;
import tw.com.valrolin.tpech.todo_list.model.CGetReceiptInfoRS;
import tw.com.valrolin.tpech.todo_list.model.IDisplayableItem;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.CommonAdapter;
import tw.com.valrolin.tpech.utility.KSoap2Helper;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.view.DialogHelper;

public class ToDoListDetail extends BaseListActivity {
    private static final String URL ="https://ws.hospital.example/WS_ToDO/WSToDoAP.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Tags the payment screen's result so that onActivityResult can recognise it.
     */
    private static final int REQCODE_PAYMENT = 56;

    @Override
    protected String getViewTitle() {
        return "繳費細項";
    }
    @Override
    protected int getLayout() {
        return R.layout.todo_list_detail;
    }
    @Override
    protected List<CListData> getListData() {
        // The base list starts empty. Rows appear only once the web-service callback sets its own
        // adapter.
        return Collections.emptyList();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getIntent().getExtras();
        // Without extras, the payment button is not wired and no request is made.
        if(bundle == null) return;
        findViewById(R.id.btn_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read again at click time. A missing clinicNo or hosp becomes an
                // empty string.
                Bundle bundle1 = getIntent().getExtras();
                if (bundle1 == null) return;
                String clinicNo= bundle1.getString("clinicNo", "");
                String hospital = bundle1.getString("hosp", "");
                LogUtils.d("11111clinicNo",clinicNo);
                LogUtils.d("11111hosp",hospital);
                // The hospital is formatted into the PaymentPrefix string resource. If no intent
                // comes back, the click does nothing.
                final Intent payIt = M10_I02_ID_Enter.getPayInfoByClinicNoIntent(
                        ToDoListDetail.this,
                        getString(R.string.PaymentPrefix,hospital),
                        clinicNo,
                        M10_I02_ID_Enter.Type_General);
                if (payIt != null) {
                    startActivityForResult(payIt, REQCODE_PAYMENT);
                }
            }
        });
        final String json = AppHelper.Companion.getBundleJson(this);
        callWS(json);
    }

    private void callWS(String input) {
        LogUtils.d("jsonjson",input);
        KSoap2Helper soapHelper = new KSoap2Helper(NAMESPACE, URL);
        soapHelper.setDotNet(true);
        Map<String, Object> params = new HashMap<>();
        // This method takes its input under JSPayData, not the JSInput used by the form-setting
        // calls.
        params.put("JSPayData",input );
        soapHelper.callMethodAsync("GetReceiptInfo", params, new KSoap2Helper.SoapCallback() {
            @Override
            public void onLoading() {
                showProgressBar();
            }

            @Override
            public void onFinish() {
                LogUtils.d("onFinishonFinish","onFinish");
                hideProgressBar();
            }

            @Override
            public void onSuccess(Object apiResponse) {
                ApiResponse res = ApiResponse.processResponse(ToDoListDetail.this, ApiResponse.ToDoAPI.GetReceiptInfo,apiResponse);
                // Rows are shown only for a successful response that has results. Every other
                // outcome shows the server message instead.
                if(res != null && "Y".equals(res.getIsSuccess())){
                    List<IDisplayableItem> resultList = res.getResultList();
                    if (resultList != null && !resultList.isEmpty()) {
                        List<CGetReceiptInfoRS> list = new ArrayList<>();
                        for(IDisplayableItem item : res.getResultList()) {
                            // Result items of other types are skipped.
                            if(item instanceof CGetReceiptInfoRS){
                                list.add((CGetReceiptInfoRS)item);
                            }
                        }
                        CommonAdapter<CGetReceiptInfoRS> mAdapter = new CommonAdapter<CGetReceiptInfoRS>(ToDoListDetail.this, list, R.layout.layout_receipt_info_item){
                            @Override
                            public void bind(ViewHolder holder, CGetReceiptInfoRS rs) {
                                // Each row shows the item's name and its self-paid amount as the
                                // server returned them.
                                holder.setText(R.id.self_items, rs.getSelfItems());
                                holder.setText(R.id.self_amt, rs.getSelfAmt());
                            }
                        };
                        ListView listView = findViewById(R.id.list);
                        listView.setAdapter(mAdapter);

                    }
                    else{
                        showErrMessage("", ApiResponse.getMsg(res));
                    }
                }
                else{
                    showErrMessage("", ApiResponse.getMsg(res));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A SOAP fault logs its fault string, and any other exception logs its message.
                // Both show the exception text to the user.
                if (e instanceof SoapFault) {
                    SoapFault soapFault = (SoapFault) e;
                    LogUtils.d("SOAP 錯誤: ", soapFault.faultstring);
                } else {
                    LogUtils.d("錯誤: ", e.getMessage());
                }
                showErrMessage("", e.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the payment request is handled, and its errMsg extra is shown in
        // a simple dialog.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQCODE_PAYMENT) {
                Bundle extras = data.getExtras();
                if (extras == null) return;
                final String msg = extras.getString("errMsg");
                DialogHelper.staticSimpleDialog(this, -1, msg);
            }
        }
    }
}
