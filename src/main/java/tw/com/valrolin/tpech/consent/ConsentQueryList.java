/*
 * Lists a patient's consent forms and opens the chosen one for signing or viewing. onResume reads
 * the patient ID, birthday, IC card number and title from the intent extras, then chains
 * asynchronous calls: IC card check or patient-number lookup, then access-token creation, then the
 * job query, whose jobs fill the ListView. Tapping a row asks for a signing URL and opens it. Each
 * success handler starts the next call, so the order is fixed. Most failures end the activity
 * through finishWithMessage with an "errMsg" result, while failures in the last step only show a
 * message.
 */
package tw.com.valrolin.tpech.consent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import tw.com.valrolin.tpech.BaseListActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.IdentificationCard;

public class ConsentQueryList extends BaseListActivity {

    private WebServiceConsent webServiceConsent;
    private final Gson gson = new Gson();
    private ListView listView;

    // 父類要求實作的方法
    @Override
    protected List<CListData> getListData() {
        // The list rows never come from here; queryJob installs a Consent_Adapter on the ListView
        // once jobs arrive.
        return Collections.emptyList();
    }

    @Override
    protected String getViewTitle() {
        return "同意書簽署";
    }

    @Override
    protected void onCreate(Bundle p) {
        super.onCreate(p);
        webServiceConsent = new WebServiceConsent();
        // The layout from getLayout must contain a view with id list_view, or every later
        // setAdapter call fails.
        listView = findViewById(R.id.list_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume reruns the whole call chain each time the screen returns, including after the
        // browser opened by getUrl, so the old adapter is cleared to keep stale rows from showing
        // while the new queries run.
        listView.setAdapter(null);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finishWithMessage("無資料");
            return;
        }

        String uId = extras.getString("uId");
        String uBirthday = extras.getString("uBirthday");
        String uIcCardNo = extras.getString("uIcCardNo");
        // With no title extra the default "0" matches neither title checked below, so the flow
        // takes the ID branch and later queries completed jobs with "4" and "COMPLETE".
        String mTitle = extras.getString("mTitle", "0");

        // The birthday is needed by every lookup, so both values must be present; uIcCardNo is not
        // checked here and may be null when passed on.
        if (TextUtils.isEmpty(uId) || TextUtils.isEmpty(uBirthday)) {
            finishWithMessage("資料不完整");
            return;
        }

        // Only the "查詢已簽核同意書" title goes through IC card verification; every other title resolves
        // the patient from the ID alone.
        if ("查詢已簽核同意書".equals(mTitle)) {
            verifyICCardNo(uId, uBirthday, uIcCardNo, mTitle);
        } else {
            // An ID that passes verifyTaiwainID is first turned into a patient number; any other
            // ID is used directly as the patient ID for the token request.
            if (IdentificationCard.verifyTaiwainID(uId))
                getPatNum(uId, uBirthday, mTitle);
            else
                createAPToken(uId, uBirthday, mTitle);
        }
    }

    /**
     * 統一處理 Activity 結束與回傳結果設定
     */
    private void finishWithMessage(String message) {
        // The result code is RESULT_OK on every path, so the caller tells outcomes apart only by
        // the "errMsg" extra, which falls back to "未知錯誤" when the message is null.
        Intent intent = new Intent();
        intent.putExtra("errMsg", message == null ? "未知錯誤" : message);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * 通用回呼處理類別，減少重複的 Loading 與 Error 處理
     */
    private abstract class BaseConsentCallback implements ApiCallback {
        /**
         * Being an inner class lets each callback reach the activity's progress bar and finish
         * logic; the isFinishing checks stop UI work after an earlier step has already ended the
         * screen.
         */
        @Override public void onLoading() { if (!isFinishing()) showProgressBar(); }
        @Override public void onError(Exception e) {
            if (isFinishing()) return;
            Log.e("API_ERROR", "Error: ", e);
            // A network or service error carries the exception message back to the caller, or
            // "連線錯誤" when the exception has none.
            finishWithMessage(e.getMessage() != null ? e.getMessage() : "連線錯誤");
        }
        @Override public void onFinish() { if (!isFinishing()) hideProgressBar(); }
    }

    // --- API 呼叫方法 ---

    private void verifyICCardNo(String uId, String uBirthday, String uIcCardNo, String mTitle) {
        webServiceConsent.verifyICCardNoAsync(this, uId, uBirthday, uIcCardNo, new BaseConsentCallback() {
            @Override
            public void onSuccess(String json) {
                if (isFinishing()) return;
                try {
                    CWS22_1RS CWS221RS = gson.fromJson(json, CWS22_1RS.class);
                    // Only the first result item is read, and a null parse, a missing list or an
                    // empty list all end with "無資料".
                    if (CWS221RS != null && CWS221RS.getResultList() != null && !CWS221RS.getResultList().isEmpty()) {
                        CWS22_1RS.ResultItem item = CWS221RS.getResultList().get(0);
                        // "000" marks success; any other code ends the screen with the service's
                        // rName text, or "無資料" when that text is empty.
                        if ("000".equals(item.getrCode())) {
                            if (item.getPatNo() != null && !item.getPatNo().isEmpty()) {
                                // The patient number from this response, not the typed ID, becomes
                                // the identity used for the token.
                                String patientId = item.getPatNo();
                                if (TextUtils.isEmpty(patientId))
                                    finishWithMessage("無資料");
                                else
                                    createAPToken(patientId, uBirthday, mTitle);
                            } else
                                finishWithMessage("無資料");
                        } else {
                            String errMsg = item.getrName();
                            finishWithMessage(!TextUtils.isEmpty(errMsg) ? errMsg : "無資料");
                        }
                    } else {
                        finishWithMessage("無資料");
                        // This log runs after finishWithMessage has already called finish, which
                        // does not stop the current method.
                        Log.e("Result", "回傳資料為空或格式錯誤");
                    }
                } catch (Exception e) {
                    Log.e("getPatNum", "getPatNum parse error", e);
                    finishWithMessage("資料解析錯誤");
                }
            }
        });
    }

    private void getPatNum(String uId, String uBirthday, String mTitle) {
        webServiceConsent.getPatNoAsync(this, uId, uBirthday, new BaseConsentCallback() {
            @Override
            public void onSuccess(String json) {
                if (isFinishing()) return;
                try {
                    CWS22RS CWS22RS = gson.fromJson(json, CWS22RS.class);
                    // This response keeps its status in ResultTb and the patient number in a
                    // separate PatData list; only the first entry of each is used.
                    if (CWS22RS != null && CWS22RS.getResultTb() != null && !CWS22RS.getResultTb().isEmpty()) {
                        CWS22RS.ResultTb result = CWS22RS.getResultTb().get(0);
                        if ("000".equals(result.getR_Code())) {
                            if (CWS22RS.getPatData() != null && !CWS22RS.getPatData().isEmpty()) {
                                String patientId = CWS22RS.getPatData().get(0).getPAT_NO();
                                if (TextUtils.isEmpty(patientId))
                                    finishWithMessage("無資料");
                                else
                                    createAPToken(patientId, uBirthday, mTitle);
                            } else
                                finishWithMessage("無資料");
                        } else {
                            String errMsg = result.getR_Name();
                            finishWithMessage(!TextUtils.isEmpty(errMsg) ? errMsg : "無資料");
                        }
                    } else {
                        finishWithMessage("無資料");
                    }
                } catch (Exception e) {
                    Log.e("getPatNum", "getPatNum parse error", e);
                    finishWithMessage("資料解析錯誤");
                }
            }
        });
    }

    private void createAPToken(String patientId, String uBirthday, String mTitle) {
        webServiceConsent.createPatientAPTokenAsync(patientId, uBirthday, new BaseConsentCallback() {
            @Override
            public void onSuccess(String json) {
                if (isFinishing()) return;
                try {
                    CCreateAPToken CCreateAPToken = gson.fromJson(json, CCreateAPToken.class);
                    // A null parse or a false result flag both stop here, passing on the service
                    // message when there is one.
                    if (CCreateAPToken == null || !CCreateAPToken.isResult()) {
                        String errMsg = (CCreateAPToken != null && !TextUtils.isEmpty(CCreateAPToken.getMessage())) ? CCreateAPToken.getMessage() : "無資料";
                        finishWithMessage(errMsg);
                        return;
                    }
                    // If the result is true but getToken returns null, the exception is caught
                    // below and the caller gets "資料解析錯誤".
                    String token = CCreateAPToken.getToken().getAccess();
                    if (!TextUtils.isEmpty(token)) {
                        // For example, the title "查詢未簽核同意書" requests up to "3" jobs with status
                        // "ONGOING"; any other title requests "4" jobs with status "COMPLETE".
                        if ("查詢未簽核同意書".equals(mTitle))
                            queryJob(token, "3", "ONGOING");
                        else
                            queryJob(token, "4", "COMPLETE");
                    } else {
                        finishWithMessage("無法取得 Token");
                    }
                } catch (Exception e) {
                    Log.e("ConsentQueryList", "createAPToken parse error", e);
                    finishWithMessage("資料解析錯誤");
                }
            }
        });
    }

    private void queryJob(String token, String topCount, String strStatus) {
        webServiceConsent.queryJobAsync(token, topCount, strStatus, new BaseConsentCallback() {
            @Override
            public void onSuccess(String json) {
                if (isFinishing()) return;
                try {
                    CQueryJob CQueryJob = gson.fromJson(json, CQueryJob.class);
                    if (CQueryJob != null && CQueryJob.isResult()) {
                        if (CQueryJob.getJobs() == null || CQueryJob.getJobs().isEmpty()) {
                            finishWithMessage("目前無同意書");
                        } else {
                            // The adapter and the click handler read the same jobs list, so a row
                            // position indexes directly into it.
                            Consent_Adapter mAdapter = new Consent_Adapter(ConsentQueryList.this, CQueryJob.getJobs());
                            listView.setAdapter(mAdapter);
                            listView.setOnItemClickListener((parent, view, position, id) -> {
                                // The lambda captures the token from this step, so opening a
                                // document reuses it without requesting a new one.
                                String jobId = CQueryJob.getJobs().get(position).jobinfo.getJOB_ID();
                                getUrl(jobId, token);
                            });
                        }
                    } else if (CQueryJob != null && 500 == CQueryJob.getCode()) {
                        finishWithMessage("查無資料");
                    } else {
                        String errMsg = (CQueryJob != null && !TextUtils.isEmpty(CQueryJob.getMessage())) ? CQueryJob.getMessage() : "查無資料";
                        finishWithMessage(errMsg);
                    }
                } catch (Exception e) {
                    Log.e("ConsentQueryList", "queryJob parse error", e);
                    finishWithMessage("資料解析錯誤");
                }
            }
        });
    }

    private void getUrl(String jobId, String token) {
        // Unlike the earlier steps, failures here show a message and leave the activity open, so
        // the user can pick another row.
        webServiceConsent.getSigndocUrlAsync(jobId, token, new BaseConsentCallback() {
            @Override
            public void onSuccess(String json) {
                if (isFinishing()) return;
                try {
                    CSigndocUrl CSigndocUrl = gson.fromJson(json, CSigndocUrl.class);
                    if (CSigndocUrl != null && !TextUtils.isEmpty(CSigndocUrl.getUrl())) {
                        // The URL is handed to whatever app handles ACTION_VIEW for it, usually a
                        // browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CSigndocUrl.getUrl()));
                        startActivity(intent);
                    } else {
                        showErrMessage("", "無資料");
                    }
                } catch (Exception e) {
                    Log.e("ConsentQueryList", "getUrl parse error", e);
                    String msg = e.getMessage() != null ? e.getMessage() : "資料解析錯誤";
                    showErrMessage("", msg);
                }
            }
        });
    }

    // 父類要求實作的方法
    @Override
    protected int getLayout() {
        return R.layout.consent_list;
    }
}
