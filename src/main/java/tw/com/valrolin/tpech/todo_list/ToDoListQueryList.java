/*
 * Shows a patient's to-do list. It sends the JSON from the launching bundle to the SOAP method
 * GetTODOInfo, shows the masked patient name and a barcode button, and fills a RecyclerView whose
 * adapter callbacks open the payment, receipt detail, map and exam detail screens. For each exam
 * item it then makes a separate GetEXAMNotice call and writes the returned notice text into that
 * item, refreshing only its row. Every SOAP helper it creates goes into one list, so onDestroy can
 * call onActivityDestroy on each of them. Opening the barcode popup raises window brightness, and
 * dismissing it restores the saved value.
 */
package tw.com.valrolin.tpech.todo_list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapPrimitive;

import tw.com.valrolin.tpech.BaseListActivity;
import tw.com.valrolin.tpech.CommonListActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.M10_I02_ID_Enter;
import tw.com.valrolin.tpech.todo_list.model.ApiResponse;
import tw.com.valrolin.tpech.todo_list.model.BaseResultItem;
import tw.com.valrolin.tpech.todo_list.model.CGetEXAMNoticeRQ;
import tw.com.valrolin.tpech.todo_list.model.CGetEXAMNoticeRS;
import tw.com.valrolin.tpech.todo_list.model.CGetExamDetailRQ;
import tw.com.valrolin.tpech.todo_list.model.CGetReceiptInfoRQ;
import tw.com.valrolin.tpech.todo_list.model.IAdapter;
import tw.com.valrolin.tpech.todo_list.model.IDisplayableItem;
import tw.com.valrolin.tpech.todo_list.model.MultiTypeAdapter;
import tw.com.valrolin.tpech.todo_list.model.Type2Result;
import tw.com.valrolin.tpech.todo_list.model.Type3Result;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.KSoap2Helper;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.view.DialogHelper;

/**
 * Supplies no base list data; the rows come from the MultiTypeAdapter that getToDoInfo attaches to
 * R.id.recycler after a successful response.
 */
public class ToDoListQueryList extends CommonListActivity {

    private static final int RESULT_LOCATION_SDK = 101;
    /**
     * Both GetTODOInfo and every GetEXAMNotice call go to this endpoint with the NAMESPACE below,
     * and the helpers are set to .NET mode.
     */
    private static final String URL = "https://todo.example/WS_ToDO/WSToDoAP.asmx";
    private static final String NAMESPACE = "http://tempuri.org/";
    private TextView mTvUserName;
    private KSoap2Helper soapHelper;
    /**
     * Collects every helper this screen creates, including the GetTODOInfo one and one per exam
     * item, so onDestroy can release all of them and not just the last one.
     */
    private final List<KSoap2Helper> soapHelpers = new ArrayList<>();
    // 10 means the original window brightness has not been saved yet
    private float mBrightness = 10f;
    /**
     * Reset to "" before each request and replaced only by a non-null patient number from the
     * response. It also decides whether the barcode button is visible.
     */
    private String mPatNumber;

    @Override
    protected List<BaseListActivity.CListData> getListData() {
        return Collections.emptyList();
    }

    @Override
    protected String getViewTitle() {
        return "待辦事項查詢";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras no request is made, and the screen keeps its bare layout.
        if (getIntent().getExtras() == null) return;
        String jsonString = AppHelper.Companion.getBundleJson(this);
        getToDoInfo(jsonString);
    }

    @Override
    protected void bindView() {
        super.bindView();
        findViewById(R.id.img_barcode).setOnClickListener(this);
        mTvUserName = findViewById(R.id.user_name);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_barcode) {
            AppHelper.Companion.showBarcodeInPopup(this, mPatNumber == null ? "" : mPatNumber, new AppHelper.IBarcode() {
                @Override
                public void onShow() {
                    // Only the first popup reads the real brightness. For example, with the window
                    // at 0.4, the first show saves 0.4 and sets 1.0, and dismiss restores 0.4. A
                    // later show does not read it again, so it never captures a 1.0 that a popup
                    // left behind.
                    if (mBrightness == 10.0f) {
                        mBrightness = AppHelper.Companion.getWindowBrightness(ToDoListQueryList.this);
                    }
                    LogUtils.d("mBrightness", String.valueOf(mBrightness));
                    AppHelper.Companion.setWindowBrightness(ToDoListQueryList.this, 1.0f);
                }

                @Override
                public void onDismiss() {
                    LogUtils.d("set mBrightness", String.valueOf(mBrightness));
                    AppHelper.Companion.setWindowBrightness(ToDoListQueryList.this, mBrightness);
                }
            });
        }
    }

    /**
     * Clears the name and patient number, then calls GetTODOInfo once. onLoading and onFinish show
     * and hide the progress bar around the call, and onSuccess builds the whole list.
     */
    private void getToDoInfo(String jsonString) {
        LogUtils.d("jsonjson", jsonString);
        // Clearing first stops the name and barcode of an earlier patient from staying on screen
        // if the new response lacks them.
        mTvUserName.setText("");
        mPatNumber = "";
        KSoap2Helper soapHelper = new KSoap2Helper(NAMESPACE, URL);
        soapHelpers.add(soapHelper);
        soapHelper.setDotNet(true);
        Map<String, Object> params = new HashMap<>();
        params.put("JSInPutData", jsonString);
        String methodName = "GetTODOInfo";

        soapHelper.callMethodAsync(methodName, params, new KSoap2Helper.SoapCallback() {
            @Override
            public void onLoading() {
                showProgressBar();
            }

            @Override
            public void onFinish() {
                LogUtils.d("onFinishonFinish", "onFinish");
                hideProgressBar();
            }

            @Override
            public void onSuccess(Object result) {

                // A null result means the response could not be used, so a generic message from
                // getMsg(null) is shown and nothing else on screen changes.
                ApiResponse apiResponse = ApiResponse.processResponse(ToDoListQueryList.this, ApiResponse.ToDoAPI.GetTODOInfo, result);
                if (apiResponse == null) {
                    showErrMessage("", ApiResponse.getMsg(null));
                    return;
                }
                String userName = apiResponse.getPatName();
                // This local shadows the field. The field is written only when the value is
                // non-null, so a missing number keeps the "" set before the request and hides the
                // barcode.
                String mPatNumber = apiResponse.getPatNo();
                if (userName != null) {
                    String maskCallName = AppHelper.Companion.maskString(userName);
                    mTvUserName.setText(maskCallName);
                }
                if (mPatNumber != null) {
                    ToDoListQueryList.this.mPatNumber = mPatNumber;
                }
                // The name row becomes INVISIBLE and keeps its space, while the barcode button
                // becomes GONE. Both are set before IsSuccess is checked, so a failed query can
                // still show the name.
                findViewById(R.id.layout_userName).setVisibility(userName != null && !userName.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.img_barcode).setVisibility(ToDoListQueryList.this.mPatNumber == null || ToDoListQueryList.this.mPatNumber.isEmpty() ? View.GONE : View.VISIBLE);
                if("Y".equals(apiResponse.getIsSuccess())) {
                    List<IDisplayableItem> resultList = apiResponse.getResultList();
                    // Notice requests start before the empty check and before the adapter exists.
                    // A notice that arrives first still stores its text on the item, and its
                    // refresh is skipped because getAdapter() is null then.
                    ToDoListQueryList.this.getExamNotice(resultList);
                    if (resultList == null || resultList.isEmpty()) {
                        showErrMessage("", ApiResponse.getMsg(apiResponse));
                        return;
                    }
                    RecyclerView recyclerView = findViewById(R.id.recycler);
                    recyclerView.setLayoutManager(new LinearLayoutManager(ToDoListQueryList.this));
                    // Each callback reads resultList by the adapter position, since the adapter is
                    // built from this same list.
                    MultiTypeAdapter typeAdapter = new MultiTypeAdapter(ToDoListQueryList.this, resultList, new IAdapter() {
                        @Override
                        public void onPayClick(int position) {
                            Object item = resultList.get(position);
                            if (!(item instanceof Type2Result)) return;
                            Type2Result t2item = (Type2Result) item;
                            String clinicNo = t2item.getClinicNo();
                            String hosp = t2item.getHospId();
                            // The payment prefix string is formatted with the hospital id. A null
                            // intent means nothing is started.
                            Intent intent = M10_I02_ID_Enter.getPayInfoByClinicNoIntent(ToDoListQueryList.this, getString(R.string.PaymentPrefix, hosp), clinicNo, M10_I02_ID_Enter.Type_General);
                            if (intent != null) {
                                // This request code is the one onActivityResult handles to show the
                                // returned error message.
                                startActivityForResult(intent, M10_I02_ID_Enter.RESULT_WS_GET_PAY_INFO);
                            }
                        }

                        @Override
                        public void onDetailClick(int position) {
                            Object item = resultList.get(position);
                            // Every item gets the hospital id. The clinic number, and the extra
                            // clinicNo and hosp bundle keys, are added only for Type2Result items.
                            // The detail screen receives the request as JSON under "json".
                            CGetReceiptInfoRQ request = new CGetReceiptInfoRQ();
                            request.setHOSP_ID(((BaseResultItem) item).getHospId());
                            if (item instanceof Type2Result) {
                                request.setCLINICNO(((Type2Result) item).getClinicNo());
                            }
                            String json = (new Gson()).toJson(request);
                            Bundle bundle = new Bundle();
                            bundle.putString("json", json);
                            if (item instanceof Type2Result) {
                                String clinicNo = ((Type2Result) item).getClinicNo();
                                String hosp = ((Type2Result) item).getHospId();
                                bundle.putString("clinicNo", clinicNo);
                                bundle.putString("hosp", hosp);
                            }

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(ToDoListQueryList.this, ToDoListDetail.class);
                            ToDoListQueryList.this.startActivity(intent);
                        }

                        @Override
                        public void onMapClick(int position) {
                            Object item = resultList.get(position);
                            // Items without a place id do nothing. Hospital ids G, J and H pick a
                            // map name string, and any other id passes an empty map name to
                            // goMapSDK.
                            if (!(item instanceof BaseResultItem)) return;
                            String hospPlace = ((BaseResultItem) item).getPlaceId();
                            if (hospPlace == null || hospPlace.isEmpty()) return;
                            String hospId = ((BaseResultItem) item).getHospId();
                            String mapName = "";
                            if ("G".equals(hospId)) {
                                mapName = getString(R.string.map_g);
                            } else if ("J".equals(hospId)) {
                                mapName = getString(R.string.map_j);
                            } else if ("H".equals(hospId)) {
                                mapName = getString(R.string.map_h);
                            }
                            goMapSDK(mapName, hospPlace);
                        }

                        @Override
                        public void onItemClick(int position) {
                            Object item = resultList.get(position);
                            if (!(item instanceof BaseResultItem)) return;
                            String type = ((BaseResultItem) item).getType();
                            LogUtils.d("tagtag", type);
                            // Only type "3" acts. A type "3" item that is not a Type3Result is
                            // ignored, because the exam number comes from Type3Result.
                            switch (type) {
                                case "3":
                                    CGetExamDetailRQ request = new CGetExamDetailRQ();
                                    String hosp = ((BaseResultItem) item).getHospId();
                                    request.setHOSP_ID(hosp);

                                    if (item instanceof Type3Result) {
                                        String examNo = ((Type3Result) item).getExamNo();

                                        request.setEXAM_NO(examNo);
                                        String json = (new Gson()).toJson(request);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("json", json);
                                        Intent intent = new Intent();
                                        intent.putExtras(bundle);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setClass(ToDoListQueryList.this, ToDoListExamDetail.class);
                                        ToDoListQueryList.this.startActivity(intent);
                                    }
                                    break;
                            }
                        }
                    });
                    recyclerView.setAdapter(typeAdapter);
                } else {
                    // A response that is not "Y" shows the server message and sets no adapter. Any
                    // adapter from an earlier load stays in place.
                    showErrMessage("", ApiResponse.getMsg(apiResponse));
                }

            }

            @Override
            public void onFailure(Exception e) {
                // SOAP faults log their fault string and other errors log their message. Both then
                // show e.toString() to the user.
                if (e instanceof SoapFault) {
                    LogUtils.d("SOAP 錯誤: ", ((SoapFault) e).faultstring);
                } else {
                    LogUtils.d("錯誤: ", e.getMessage());
                }
                showErrMessage("", e.toString());
            }
        });
    }

    /**
     * Sends one GetEXAMNotice request per Type3Result and keeps its list index for the refresh.
     * For example, with [Type2, Type3, Type3] requests go out for indices 1 and 2, and each reply
     * refreshes only its own row. A null list sends nothing.
     */
    private void getExamNotice(List<IDisplayableItem> resultList) {
        if (resultList == null) return;
        for (int i = 0; i < resultList.size(); i++) {
            if (resultList.get(i) instanceof Type3Result) {
                Type3Result type3Result = (Type3Result) resultList.get(i);
                CGetEXAMNoticeRQ request = new CGetEXAMNoticeRQ();
                String hosp = type3Result.getHospId();
                request.setHOSP_ID(hosp);
                String json = (new Gson()).toJson(request);
                LogUtils.d("jsonjson", json);

                KSoap2Helper soapHelper = new KSoap2Helper(NAMESPACE, URL);
                // A new helper is made for every exam item, and this field keeps only the most
                // recent one. onDestroy passes onActivityDestroy to every helper in soapHelpers.
                this.soapHelper = soapHelper;
                soapHelpers.add(soapHelper);
                soapHelper.setDotNet(true);
                Map<String, Object> params = new HashMap<>();
                params.put("JSString", json);
                String methodName = "GetEXAMNotice";
                // This copy of the loop counter can be captured by the callback, and it still
                // matches the adapter position because the same list backs the adapter.
                int index = i;
                // onLoading does nothing here, so these background notice calls never show the
                // progress bar.
                soapHelper.callMultiMethodAsync(methodName, params, new KSoap2Helper.SoapCallback() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onFinish() {
                        LogUtils.d("onFinishonFinish", "onFinish");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // A reply that is not a SoapPrimitive goes to the catch and marks the
                            // item "error".
                            if (!(result instanceof SoapPrimitive)) {
                                throw new Exception("response isnot String");
                            }

                            Gson gson = new Gson();
                            CGetEXAMNoticeRS apiResponse = gson.fromJson(String.valueOf(result), CGetEXAMNoticeRS.class);

                            // If IsSuccess is not "Y", the item keeps its previous text, but the
                            // finally block still refreshes the row.
                            if("Y".equals(apiResponse.getIsSuccess())) {
                                // Because the catch turns any exception into "error", a null
                                // result list or a failure inside the loop gives that marker too.
                                if(apiResponse.getResultList() == null) throw new Exception("apiResponse.getResultList() == null");
                                StringBuilder builder = new StringBuilder();
                                for (CGetEXAMNoticeRS.NoticeItem noticeItem : apiResponse.getResultList().getNoticeList()) {
                                    // Null or empty notices are skipped, and each kept notice gets
                                    // a trailing newline. For example, notices "A", "", "B" become
                                    // "A\nB\n".
                                    if(noticeItem == null || noticeItem.getNotice() == null || noticeItem.getNotice().isEmpty()) continue;
                                    builder.append(noticeItem.getNotice()).append("\n");
                                }
                                type3Result.setBusinessHours(builder.toString());
                            }

                        } catch (Exception e) {
                            type3Result.setBusinessHours("error");
                        }

                        finally {
                            // This runs on success and on error, so the row shows the new text or
                            // the "error" marker. When no adapter exists yet the refresh is
                            // skipped.
                            RecyclerView recyclerView = findViewById(R.id.recycler);
                            if(recyclerView.getAdapter() == null) return;
                            recyclerView.getAdapter().notifyItemChanged(index);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Transport failures are only logged, so the item keeps its text and its
                        // row is not refreshed.
                        if (e instanceof SoapFault) {
                            LogUtils.d("SOAP 錯誤: ", ((SoapFault) e).faultstring);
                        } else {
                            LogUtils.d("錯誤: ", e.getMessage());
                        }
                    }
                });
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the GetTODOInfo helper and every notice helper, since all of them were added to
        // soapHelpers.
        for (KSoap2Helper helper : soapHelpers) {
            helper.onActivityDestroy();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the payment screen with request code RESULT_WS_GET_PAY_INFO
        // is handled. Its "errMsg" extra is shown in a simple dialog, and a missing bundle shows
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case M10_I02_ID_Enter.RESULT_WS_GET_PAY_INFO:
                    Bundle bundle = data.getExtras();
                    if (bundle == null) return;
                    DialogHelper.staticSimpleDialog(this, -1, bundle.getString("errMsg"));
                    break;
            }

        }
    }

    @Override
    protected int getLayout() {
        // This layout must contain the recycler, user_name, layout_userName and img_barcode views
        // that this screen looks up.
        return R.layout.todo_list_query_list;
    }

}
