/*
 * Shows a list of exam detail items fetched from a SOAP web service. onCreate takes a JSON request
 * string from the launching intent and passes it to callWS. callWS sends that string in a single
 * asynchronous GetEXAMDetail call. The callbacks show and hide a progress bar, bind the returned
 * CGetExamDetailRS items into the list view, or show an error message.
 */
package tw.com.valrolin.tpech.todo_list;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapFault;

import tw.com.valrolin.tpech.BaseListActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.todo_list.model.ApiResponse;
import tw.com.valrolin.tpech.todo_list.model.CGetExamDetailRS;
import tw.com.valrolin.tpech.todo_list.model.IDisplayableItem;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.CommonAdapter;
import tw.com.valrolin.tpech.utility.KSoap2Helper;
import tw.com.valrolin.tpech.utility.LogUtils;

public class ToDoListExamDetail extends BaseListActivity {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://regapp.hospital.example/WS_ToDO/WSToDoAP.asmx";

    @Override
    protected String getViewTitle() {
        return "檢驗檢查明細";
    }

    @Override
    protected List<CListData> getListData() {
        // Returns an empty list; the visible rows come from the adapter that callWS's success
        // callback attaches, not from this list.
        return Collections.emptyList();
    }

    @Override
    protected int getLayout() {
        return R.layout.todo_list_exam_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bun = getIntent().getExtras();
        // Without extras no request is sent, so the screen stays without rows.
        if (bun == null) {
            return;
        }
        // The request body is read as a JSON string through AppHelper and forwarded unchanged to
        // the service.
        String jsonStr = AppHelper.Companion.getBundleJson(this);

        callWS(jsonStr);
    }

    private void callWS(String jsonStr) {
        LogUtils.d("jsonjson", jsonStr);
        KSoap2Helper helper = new KSoap2Helper(NAMESPACE, URL);
        // Marks the call as aimed at a .NET service; it is set before callMethodAsync so it
        // applies to this request.
        helper.setDotNet(true);

        Map<String, Object> parameters = new HashMap<>();
        // The service takes one parameter, JSString, which carries the whole JSON request.
        parameters.put("JSString", jsonStr);

    // 使用 Callback 方式呼叫方法
    helper.callMethodAsync("GetEXAMDetail", parameters, new KSoap2Helper.SoapCallback() {
        @Override
        public void onLoading() {
                // 顯示載入中動畫
                showProgressBar();
            }

            @Override
            public void onFinish() {
                // 隱藏載入中動畫
                LogUtils.d("onFinishonFinish", "onFinish");
                hideProgressBar();
            }

            @Override
            public void onSuccess(Object result) {
                // 處理成功回應
                ApiResponse response = ApiResponse.processResponse(ToDoListExamDetail.this,
                        ApiResponse.ToDoAPI.GetEXAMDetail, result);
                // Only an IsSuccess of exactly "Y" counts as success; a null response or any other
                // value falls to the else branch and shows ApiResponse.getMsg.
                if (response != null && "Y".equals(response.getIsSuccess())) {
                    List<IDisplayableItem> iDisplayableItems = response.getResultList();
                    // A successful reply with no items is treated like a failure and shows the
                    // server's message instead of an empty list.
                    if (iDisplayableItems == null || iDisplayableItems.isEmpty()) {
                        showErrMessage("", ApiResponse.getMsg(response));
                        return;
                    }

                    List<CGetExamDetailRS> list = new ArrayList<>();
                    // Items of any other IDisplayableItem type are dropped, so the adapter can get
                    // fewer rows than the result list, even none.
                    for (IDisplayableItem item : response.getResultList()) {
                        if (item instanceof CGetExamDetailRS) {
                            list.add((CGetExamDetailRS) item);
                        }
                    }

                    CommonAdapter commonAdapter = new CommonAdapter<CGetExamDetailRS>(ToDoListExamDetail.this,
                            list, R.layout.layout_exam_detail_item) {
                        @Override
                        public void bind(ViewHolder holder, CGetExamDetailRS dataBean) {
                            // Each row shows the Chinese item name in tv_exam_cht and the English
                            // name in tv_exam_eng.
                            holder.setText(R.id.tv_exam_cht, dataBean.getItemNameC());
                            holder.setText(R.id.tv_exam_eng, dataBean.getItemNameE());
                        }
                    };
                    ListView listView = findViewById(R.id.list);
                    listView.setAdapter(commonAdapter);

                } else {
                    showErrMessage("", ApiResponse.getMsg(response));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // 處理失敗狀況
                if (e instanceof SoapFault) {
                    // A SoapFault logs its faultstring and other exceptions log their message; in
                    // both cases the user sees e.toString().
                    LogUtils.d("SOAP 錯誤: ", ((SoapFault) e).faultstring);
                } else {
                    LogUtils.d("錯誤: ", e.getMessage());
                }
                showErrMessage("", e.toString());
            }
        });
    }
}
