/*
 * Runs the GetNRXInfo SOAP call with the patient data from E_Prescription and lists each returned
 * visit through NRXAdapter. KSoap2Helper makes the call asynchronously, with onLoading and
 * onFinish toggling the progress bar. A "Y" flag with rows fills the RecyclerView. A "Y" with no
 * rows, or any other flag, closes the screen through finishWithMessage, which hands the message
 * back to E_Prescription as errMsg. A transport or SOAP fault is logged and shown here without
 * closing the screen.
 */
package tw.com.valrolin.tpech.e_prescription;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

import tw.com.valrolin.tpech.CommonListActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.e_prescription.model.GetNRXInfoResult;
import tw.com.valrolin.tpech.utility.KSoap2Helper;
import tw.com.valrolin.tpech.utility.LogUtils;

public class E_PrescriptionList extends CommonListActivity {
    /**
     * Fixed SOAP namespace and endpoint, given to KSoap2Helper on each call.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "https://app.hospital.example/WS_ToDO/WSToDoAP.asmx";
    private KSoap2Helper soapHelper;
    private String mIdType = "";
    private String mHosp = "";
    private String mPatId = "";
    private String mBirthday = "";
    private String mHospName = "";

    @Override
    protected String getViewTitle() {
        return "電子處方箋";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call starts at creation, using the values that E_Prescription's goNext puts in the
        // bundle.
        Bundle extras = getIntent().getExtras();
        mIdType = extras.getString("idType");
        mHosp = extras.getString("hosp");
        mHospName = extras.getString("hospName");
        mPatId = extras.getString("patId");
        mBirthday = extras.getString("birthday");

        getNRXInfo(mIdType, mHosp, mPatId, mBirthday);
    }

    /**
     * A null message becomes 未知錯誤 (unknown error). It is returned under errMsg with RESULT_OK so
     * that E_Prescription's onActivityResult shows it.
     */
    private void finishWithMessage(String msg) {
        Intent intent = new Intent();
        if (msg == null) {
            msg = "未知錯誤";
        }
        // 回傳結果
        intent.putExtra("errMsg", msg);
        setResult(RESULT_OK, intent);
        // 關閉此頁
        super.finish();
    }

    /**
     * 讀取電子處方箋資料
     *
     * @param idType   證別
     * @param hosp     醫院代碼
     * @param patId    病患證號
     * @param birthday 生日
     */
    private void getNRXInfo(String idType, String hosp, String patId, String birthday) {
        // A new helper is built for each call; the field holds the latest one.
        soapHelper = new KSoap2Helper(NAMESPACE, URL);
        soapHelper.setDotNet(true);
        // The keys are the SOAP parameter names sent with GetNRXInfo, one entry per parameter.
        Map<String, Object> map = new HashMap<>();
        map.put("ID_TYPE", idType);
        map.put("strHosp", hosp);
        map.put("PAT_ID", patId);
        map.put("BIRTHDAY", birthday);
        soapHelper.callMethodAsync("GetNRXInfo", map, new KSoap2Helper.SoapCallback() {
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
            public void onSuccess(Object response) {
                // The response is assumed to be a SoapObject. The parser turns missing and
                // anyType{} fields into "", and catches its own errors.
                SoapObject soapObject = (SoapObject) response;
                GetNRXInfoResult result = GetNRXInfoParser.parse(soapObject);
                Log.d("TEST", result.getIsSuccess() == null ? "" : result.getIsSuccess());
                Log.d("TEST", result.getMessage() == null ? "" : result.getMessage());
                // Only the exact flag "Y" counts as success; an empty or other value takes the
                // else branch.
                if ("Y".equals(result.getIsSuccess())) {
                    if (result.getResultList() == null || result.getResultList().isEmpty()) {
                        finishWithMessage(result.getMessage());
                    } else {
                        // The view work is wrapped in runOnUiThread so the RecyclerView is set up
                        // on the UI thread, whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RecyclerView recyclerView = findViewById(R.id.list);
                                recyclerView.setLayoutManager(new LinearLayoutManager(E_PrescriptionList.this));
                                // The adapter receives the parser's list itself, plus the one
                                // hospital name shown on every card.
                                NRXAdapter adapter = new NRXAdapter(E_PrescriptionList.this, mHospName, result.getResultList());
                                recyclerView.setAdapter(adapter);
                            }
                        });
                    }
                } else {
                    finishWithMessage(result.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Only a SoapFault has a faultstring to log. Both kinds show e.toString() and
                // leave the screen open.
                if (e instanceof SoapFault) {
                    SoapFault fault = (SoapFault) e;
                    LogUtils.d("SOAP 錯誤: ", fault.faultstring);
                } else {
                    LogUtils.d("錯誤: ", e.getMessage());
                }
                showErrMessage("", e.toString());
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.e_prescription_list;
    }
}
