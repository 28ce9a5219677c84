/*
 * Calls the hospital payment web service and turns its JSON replies into the app's data classes,
 * covering bank lookups, phone authentication, unpaid-item and receipt queries, payment, card and
 * wallet payment setup, and remark texts. Most calls join their request fields with no separator,
 * pass that string to CMD5.getAuthKey2, and send the fields plus the resulting authKey and a flag
 * through MyConnection; the flag is never part of the key. A reply counts as successful only when
 * its isSuccess is "Y". Each public instance method first clears strErrorID and strErrMsg and
 * records failures there, and some also report failure inside the objects they return. All
 * requests are blocking network calls.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valrolin.tpech.MyConnection;
import tw.com.valrolin.tpech.utility.LogUtils;

public class CCallWebServices {
    /**
     * Error code and message of the last call on this instance, shared by all its methods, so
     * calls made on one instance from several threads overwrite each other. Codes written are
     * Err02 for an exception, Err06 or ErrUser for a reply whose isSuccess is not Y, and Err08 or
     * Err09 from getResponse. GetPayment, getCreditCardPaymentData, googlePay and GetAppRemark set
     * only the code on Err02 and leave the message empty.
     */
    public String strErrorID;
    public String strErrMsg;

    // The same service URL is used for every hospital
    private static String getWebServicesURL(String hospitalID)
    {
        // The argument is ignored, so callers passing "TPECH" or "" get the same base; each caller
        // appends "/" and the operation name.
        return "https://webservice.example/services/bank2.asmx";
    }

    /**
     * getTaiwanPayInfo chooses HTTPS or plain HTTP by whether this string starts with "https".
     */
    private static String getTWPayUrl() {
        return "https://webservice.example/services/bank2.asmx";
    }

    //取銀行手續費
    public CBank GetBankByHospital(Context mContext,String  hospitalID, String BankNo, String Language,String Flag){
        // Failure is reported only in the returned CBank (isSuccess "N" plus errorMessage);
        // strErrorID and strErrMsg are cleared but never set here.
        CBank myCBank = new CBank();
        strErrorID = "";
        strErrMsg = "";
        String url= CCallWebServices.getWebServicesURL("TPECH")+"/GetBankByHospital";
        Log.d("URL",url);
        String hospitalID_BankNo_Language = hospitalID + BankNo + Language;
        // The key input is the three values joined with no separator, e.g. "H01", "004" and "zh"
        // give "H01004zh"; Flag is sent but not keyed.
        String authKey = CMD5.getAuthKey2(hospitalID_BankNo_Language);
        // The returned client is not kept; the call still runs SSLBind.LoadSSLContext for the CIDT
        // certificate before the connection below is opened.
        getNewHttpClient();
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("hospitalID", hospitalID);
            jsonData.put("bankNo", BankNo);
            jsonData.put("language", Language);
            jsonData.put("flag", Flag);
            jsonData.put("authKey", authKey);
            Log.d("PostData:",jsonData.toString() );
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(mContext,"cidt",url, "POST", null);
        try {
            String response = MyConnection.getHttpsPostResponse(connect,jsonData);
            JSONObject jsonObj = new JSONObject(response);
            // A missing isSuccess, resultList or message key, or a reply that is not JSON, throws
            // and lands in the catch below.
            if (jsonObj.getString("isSuccess").equals("Y")) {

                String resultList = jsonObj.getString("resultList");
                JSONArray jarray = new JSONArray(resultList);
                // Only the first result is read; an empty resultList makes getJSONObject(0) throw,
                // which becomes the fixed connection-error result.
                JSONObject json = jarray.getJSONObject(0);

                myCBank.isSuccess = "Y";
                myCBank.bankNo = json.getString("bankNo");
                myCBank.bankNa = json.getString("bankNa");
                myCBank.bankFee = json.getString("bankFee");	//手續費
                myCBank.errorMessage = "";
            } else {
                myCBank.isSuccess = "N";
                myCBank.errorMessage = jsonObj.getString("message");
            }
        } catch (Exception e) {
            myCBank.isSuccess = "N";
            // Every exception, whether network, parse or missing key, maps to this one fixed
            // user-facing message.
            myCBank.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
        }
        return myCBank;
    }

    //驗證
    public CAuth doAuthenticate(Context mContext,String  hospitalID, String countryNo, String phoneNum, String chartNo,
                                String EqptNo, String phoneOS, String phoneModel, String phoneID, String Language, String Flag) {

        CAuth myCAuth = new CAuth();
        strErrorID = "";
        strErrMsg = "";
        // The nine values are joined in this order, which is the key's order and differs from
        // nothing else, so reordering the parameters changes the key; Flag is sent but not keyed.
        String hospitalID_countryNo_phoneNum_chartNo_EqptNo_phOS_phModel_phID_Language = hospitalID + countryNo +
                phoneNum + chartNo + EqptNo + phoneOS + phoneModel + phoneID + Language;
        String authKey = CMD5.getAuthKey2(hospitalID_countryNo_phoneNum_chartNo_EqptNo_phOS_phModel_phID_Language);
        String url=CCallWebServices.getWebServicesURL("TPECH")+"/Authenticate";
        getNewHttpClient();

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("hospitalID", hospitalID);
            jsonData.put("countryNo", countryNo);
            jsonData.put("phoneNum", phoneNum);
            jsonData.put("chartNo", chartNo);
            jsonData.put("eqptNo", EqptNo);
            jsonData.put("phoneOS", phoneOS);
            jsonData.put("phoneModel", phoneModel);
            jsonData.put("phoneID", phoneID);
            jsonData.put("language", Language);
            jsonData.put("flag", Flag);
            jsonData.put("authKey", authKey);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(mContext,"cidt", url, "POST", null);
        try {
            String response = MyConnection.getHttpsPostResponse(connect, jsonData);
            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.getString("isSuccess").equals("Y")) {

                String resultList = jsonObj.getString("resultList");
                JSONArray jarray = new JSONArray(resultList);
                JSONObject json = jarray.getJSONObject(0);

                myCAuth.isSuccess = "Y";
                // doVerify takes a memberID and EqptNo of the same form and keys them together
                // with the certify code.
                myCAuth.eqptNo = json.getString("eqptNo");
                myCAuth.memberID = json.getString("memberID");
                myCAuth.errorMessage = "";
            } else {
                myCAuth.isSuccess = "N";
                myCAuth.errorMessage = jsonObj.getString("message");
            }
        } catch (Exception e) {
            myCAuth.isSuccess = "N";
            myCAuth.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
        }
        return myCAuth;
    }

    //驗證完成
    public CVerify doVerify(Context mContext,String  hospitalID, String memberID, String EqptNo, String certifyCode,
                            String Language, String Flag) {

        CVerify myCVerify = new CVerify();
        strErrorID = "";
        strErrMsg = "";
        // Key input is hospitalID, memberID, EqptNo, certifyCode and Language joined in that
        // order.
        String hospitalID_resultList_Language = hospitalID + memberID + EqptNo + certifyCode + Language;
        String authKey = CMD5.getAuthKey2(hospitalID_resultList_Language);
        String url= CCallWebServices.getWebServicesURL("TPECH")+"/CompleteAuthenticate";
        getNewHttpClient();

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("hospitalID", hospitalID);
            jsonData.put("memberID", memberID);
            jsonData.put("eqptNo", EqptNo);
            jsonData.put("certifyCode", certifyCode);
            jsonData.put("language", Language);
            jsonData.put("flag", Flag);
            jsonData.put("authKey", authKey);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(mContext,"cidt", url, "POST", null);
        try {
            String response = MyConnection.getHttpsPostResponse(connect, jsonData);
            JSONObject jsonObj = new JSONObject(response);
            // Only isSuccess is checked on success; this reply needs no resultList.
            if (jsonObj.getString("isSuccess").equals("Y")) {
                myCVerify.isSuccess = "Y";
                myCVerify.errorMessage = "";
            } else {
                myCVerify.isSuccess = "N";
                myCVerify.errorMessage = jsonObj.getString("message");
            }
        } catch (Exception e) {
            myCVerify.isSuccess = "N";
            myCVerify.errorMessage = "與伺服器連線發生錯誤\n請檢查是否為最新版本或稍候再試";
        }
        return myCVerify;
    }

    //取銀行清單
    public CBankList[] GetBankList(Context mContext, String hospitalID, String Language, String Flag){
        strErrorID="";
        strErrMsg="";
        // Stays null unless a Y reply is parsed, so callers get null both for an N reply (Err06)
        // and for an exception raised before the array is allocated.
        CBankList[] myCBankList = null;
        String hospitalID_Language = hospitalID + Language;
        String authKey = CMD5.getAuthKey2(hospitalID_Language);
        String url=CCallWebServices.getWebServicesURL("TPECH")+"/GetBankList";
        Log.d("GetBankList URL",url);
        getNewHttpClient();
        Log.d("GetBankList","after new client");
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("hospitalID", hospitalID);
            jsonData.put("language", Language);
            jsonData.put("flag", Flag);
            jsonData.put("authKey", authKey);
        } catch (JSONException e)
        {
            Log.d("GetBankList","JSONException");
            e.printStackTrace();
        }
        Log.d("GetBankList","before connection");
        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(mContext,"cidt", url, "POST", null);
        Log.d("GetBankList","After connection");
        try {
            Log.d("GetBankList","before getHttpsPostResponse");
            String response = MyConnection.getHttpsPostResponse(connect,jsonData);
            // Removes every backslash in the reply, including any inside values, and the two
            // replacements below then drop the quotes around embedded objects. Example:
            // "data":"{\"a\":1}" becomes "data":"{"a":1}" and then "data":{"a":1}, which parses as
            // a nested object.
            String responses = response.replace("\\", "");
            Log.d("GetBankList","after getHttpsPostResponse");
            JSONObject jsonObjs = null;
            String resultList;

            // Unwrap JSON objects that the service returns as quoted strings
            responses=responses.replace("\"{", "{");
            responses=responses.replace("}\"", "}");
            jsonObjs = new JSONObject(responses);
            if (jsonObjs.getString("isSuccess").equals("Y"))
            {
                resultList = jsonObjs.getString("resultList");
                // getString yields the list's text whether it arrived as a string or as a real
                // array, and that text is parsed again here.
                JSONArray jarray = new JSONArray(resultList);
                // Sized from the reply, so a zero-length list gives an empty array rather than
                // null.
                myCBankList =new CBankList[jarray.length()];
                for (int i = 0; i < jarray.length(); i++)
                {
                    JSONObject json = jarray.getJSONObject(i);
                    CBankList myCBank = new CBankList();
                    myCBank.bankNo = json.getString("bankNo");
                    myCBank.bankName = json.getString("bankName");
                    myCBankList[i]=myCBank;
                }
                return myCBankList;
            }
            else
            {
                strErrorID="Err06";
                strErrMsg=jsonObjs.getString("message");
                return null;
            }
        } catch (Exception e) {
            // If parsing fails partway through the loop, the array already allocated is returned
            // with its unfilled slots null, e.g. three banks failing on the second give [bank,
            // null, null].
            strErrorID="Err02";
            strErrMsg="System Error\n"+e.toString();
        }
        return myCBankList;
    }

    public CPayInfo[] GetPayInfo2(Context mContext, String HospitalID, String Identify, String Birthday, String BarCode, String TransNo, String PayStatus, String Language, String Flag)
    {
        strErrorID="";
        strErrMsg="";
        String url=CCallWebServices.getWebServicesURL("TPECH")+"/GetPayInfo2";
        // Starts as an empty array, so an N reply or an early exception returns an empty array
        // rather than null; only strErrorID tells an empty result apart from a failure.
        CPayInfo[] myPayInfo = {};
        // Call webservice and receive returned value
        String HospitalID_IdNum_Birthday_BarcodeNo_TransNo_PayStatus_Language= HospitalID + Identify + Birthday + BarCode + TransNo + PayStatus + Language;
        String authKey= CMD5.getAuthKey2(HospitalID_IdNum_Birthday_BarcodeNo_TransNo_PayStatus_Language);
        getNewHttpClient();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("hospitalID",HospitalID);
            jsonData.put("idNum",Identify);
            jsonData.put("birthday",Birthday);
            jsonData.put("barcodeNo",BarCode);
            jsonData.put("transNo",TransNo);
            jsonData.put("payStatus",PayStatus);
            jsonData.put("language",Language);
            jsonData.put("authKey",authKey);
            jsonData.put("flag",Flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("GetPayInfo2",jsonData.toString());
        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(mContext,"cidt", url, "POST", null);
        try {
            String response = MyConnection.getHttpsPostResponse(connect, jsonData);
            // Applies the same backslash and quoted-object unwrapping as GetBankList before
            // parsing.
            String responses = response.replace("\\", "");
            LogUtils.d("GetPayInfo2",responses);
            responses=responses.replace("\"{", "{");
            responses=responses.replace("}\"", "}");
            JSONObject jsonObjs=new JSONObject(responses);
            String resultList;

            if (jsonObjs.getString("isSuccess").equals("Y"))
            {
                resultList = jsonObjs.getString("resultList");
                JSONArray jarray = new JSONArray(resultList);
                myPayInfo =new CPayInfo[jarray.length()];
                for (int i = 0; i < jarray.length(); i++)
                {
                    JSONObject json = jarray.getJSONObject(i);
                    CPayInfo payInfo = new CPayInfo();
                    payInfo.clinicNo=json.getString("clinicNo");
                    payInfo.opdDate=json.getString("opdDate");
                    payInfo.opdTimeName=json.getString("opdTimeName");
                    payInfo.deptName=json.getString("deptName");
                    payInfo.doctorName=json.getString("doctorName");
                    payInfo.payAmt=json.getString("payAmt");
                    payInfo.chartNo=json.getString("chartNo");
                    payInfo.patientName=json.getString("patientName");
                    payInfo.idNum=json.getString("idNum");
                    payInfo.birthday=json.getString("birthday");
                    payInfo.lockYN=json.getString("lockYN");
                    payInfo.receiveMedicineNo=json.getString("receiveMedicineNo");
                    payInfo.feesDate=json.getString("feesDate");
                    payInfo.feeeDate=json.getString("feeeDate");
                    payInfo.lockDecription=json.getString("lockDecription");
                    payInfo.transNo=json.getString("transNo");
                    // A missing AccountList or a missing account field throws, which aborts the
                    // whole list and jumps to the catch.
                    payInfo.account=getAccounts(json);
                    myPayInfo[i]= payInfo;
                }
                return  myPayInfo;
            }
            else
            {
                // An N reply returns the empty initial array together with Err06 and the service's
                // message.
                strErrorID="Err06";
                strErrMsg=jsonObjs.getString("message");
                return myPayInfo;
            }
        } catch (Exception e) {
            // As in GetBankList, an exception partway through the loop returns the partly filled
            // array, with null in each slot that was not reached.
            strErrorID="Err02";
            strErrMsg="System Error\n"+e.toString();
            return myPayInfo;
        }
    }

    //取收據明細
    public CReceipt[] GetReceipt(Context mContext, String hospitalID, String ClinicNo, String paystatus, String language, String Flag)
    {
        strErrorID="";
        strErrMsg="";
        CReceipt[] myCReceipt = {};
        // Key input is hospitalID, ClinicNo, paystatus and language joined in that order.
        String clinic = hospitalID + ClinicNo + paystatus + language;
        String authKey= CMD5.getAuthKey2(clinic);
        String url=CCallWebServices.getWebServicesURL("TPECH")+"/GetReceiptList2";
        getNewHttpClient();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("hospitalID",hospitalID);
            jsonData.put("clinicNo",ClinicNo);
            jsonData.put("payStatus",paystatus);
            jsonData.put("language",language);
            jsonData.put("authKey",authKey);
            jsonData.put("flag",Flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(mContext,"cidt", url, "POST", null);
        try {
            String response = MyConnection.getHttpsPostResponse(connect, jsonData);
            String responses = response.replace("\\", "");
            responses=responses.replace("\"{", "{");
            responses=responses.replace("}\"", "}");
            JSONObject jsonObjs=new JSONObject(responses);
            String resultList;

            if (jsonObjs.getString("isSuccess").equals("Y"))
            {
                resultList = jsonObjs.getString("resultList");
                JSONArray jarray = new JSONArray(resultList);
                myCReceipt =new CReceipt[jarray.length()];
                for (int i = 0; i < jarray.length(); i++)
                {
                    JSONObject json = jarray.getJSONObject(i);
                    CReceipt payR = new CReceipt();
                    payR.opdDate=json.getString("opdDate");
                    payR.opdTimeName=json.getString("opdTimeName");
                    payR.deptName=json.getString("deptName");
                    payR.doctorName=json.getString("doctorName");
                    //accountList.
                    payR.account=getAccounts(json);
                    payR.payAmt=json.getString("payAmt");
                    payR.idNum=json.getString("idNum");
                    payR.idNum_hidden=json.getString("idNum_hidden");
                    payR.chartNo=json.getString("chartNo");
                    payR.patientName=json.getString("patientName");
                    payR.insuranceInfo=json.getString("insuranceInfo");
                    payR.patientClass=json.getString("patientClass");
                    payR.clinicNo=json.getString("clinicNo");
                    payR.receiptNo=json.getString("receiptNo");
                    payR.birthday=json.getString("birthday");
                    payR.sex=json.getString("sex");
                    payR.transNo=json.getString("transNo");
                    payR.transTime=json.getString("transTime");
                    myCReceipt[i]=payR;

                }
                return myCReceipt;
            }
            else
            {
                // Unlike GetBankList and GetPayInfo2, an N reply here is recorded as ErrUser
                // rather than Err06.
                strErrorID="ErrUser";
                strErrMsg=jsonObjs.getString("message");
                return myCReceipt;
            }
        } catch (Exception e) {
            strErrorID="Err02";
            strErrMsg="System Error\n"+e.toString();

            return myCReceipt;

        }
    }

    /** The item's AccountList (fee rows); GetPayInfo2 and GetReceipt items carry the same list. */
    private static CAccount[] getAccounts(JSONObject json) throws JSONException {
        // The value is read as text and parsed again, the same way as resultList, so it must hold
        // JSON array text or an array.
        JSONArray jsonArray =new JSONArray(json.getString("AccountList"));

        // Sized from this item's list, so items can hold different numbers of accounts,
        // including zero.
        CAccount[] cAccount =new CAccount[jsonArray.length()];
        // Each account's three fields use getString, so one missing field throws to the caller's
        // catch and fails the whole result.
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject json2 = jsonArray.getJSONObject(j);
            CAccount payRA = new CAccount();
            payRA.Category=json2.getString("Category");
            payRA.NHIInsuranceAmt=json2.getString("NHIInsuranceAmt");
            payRA.PatientOwnAmt=json2.getString("PatientOwnAmt");
            cAccount[j]=payRA;
        }
        return cAccount;
    }

    //執行繳費
    public CPayResult[]  GetPayment(Context mContext, String hospitalID, String PaySource, String payList, String BankFee, String totalAmt, String PayMedia, String PhoneNum, String cIdNum, String OutBank, String OutAccountNO, String language, String Flag)
    {
        CPayResult[] myPayResult = {};
        strErrorID="";
        strErrMsg="";

        // A null PhoneNum is keyed as "", while any other null argument becomes "null" through
        // string concatenation and is keyed that way.
        String hospitalID_paySource_payList_bankFee_totalAmt_payMedia_phoneNum_cIdNum_outBank_outAccountNO_language = hospitalID + PaySource + payList + BankFee + totalAmt + PayMedia + (PhoneNum == null ? "" : PhoneNum) + cIdNum + OutBank + OutAccountNO + language;
        String authKey= CMD5.getAuthKey2(hospitalID_paySource_payList_bankFee_totalAmt_payMedia_phoneNum_cIdNum_outBank_outAccountNO_language);
        String url=CCallWebServices.getWebServicesURL("TPECH")+"/Payment";
        // Values are appended without URL encoding, so callers pass them already fit for a query
        // string; a value containing '&' or '=' would alter the parameter list.
        String getString = "hospitalID="+hospitalID;
        getString += "&paySource="+PaySource;
        getString += "&payList="+payList;
        getString += "&bankFee="+BankFee;
        getString += "&totalAmt="+totalAmt;
        getString += "&PayMedia="+PayMedia;
        // Same null-to-empty rule as the key, so the query carries "phoneNum=" and matches what
        // was keyed.
        PhoneNum = (PhoneNum == null)?"":PhoneNum;
        getString += "&phoneNum="+PhoneNum;
        getString += "&idNum="+cIdNum;
        getString += "&outBank="+OutBank;
        getString += "&outAccountNo="+OutAccountNO;
        getString += "&language="+language;
        getString += "&authKey="+authKey;
        getString += "&flag="+Flag;

        // Unlike the other JSON calls, this is a GET with every field in the query and
        // MyConnection.ContentTypeText as content type.
        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(mContext,"cidt", url+"?"+getString, "GET", MyConnection.ContentTypeText);
        try {
            String response = MyConnection.getHttpsGetResponse(connect);
            Log.v("getPayment ",response);
            JSONObject jsonObjs = new JSONObject(response);
            if (jsonObjs.getString("isSuccess").equals("Y")) {
                String resultList = jsonObjs.getString("resultList");
                JSONArray jarray = new JSONArray(resultList);
                myPayResult = new CPayResult[jarray.length()];
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject json = jarray.getJSONObject(i);
                    CPayResult payResult = new CPayResult();
                    payResult.isSuccess = "Y";
                    // Each result item carries the top-level message, not a per-item one.
                    payResult.errorMessage = jsonObjs.getString("message");
                    payResult.bankRc = json.getString("bankRc");
                    payResult.bankMsg = json.getString("bankMsg");
                    payResult.transNo = json.getString("transNo");
                    payResult.receiveMedicineNo = json.getString("receiveMedicineNo");
                    myPayResult[i] = payResult;
                }
            } else {
                // An N reply comes back as a one-element array with isSuccess "N" and the message,
                // while strErrorID stays empty.
                myPayResult = new CPayResult[1];
                CPayResult payResult = new CPayResult();
                payResult.isSuccess = "N";
                payResult.errorMessage = jsonObjs.getString("message");
                myPayResult[0] = payResult;
            }
        } catch (Exception e) {
            // Only the code is set; the array returned is the empty initial one or a partly filled
            // one if the loop was reached.
            strErrorID="Err02";
        }
        return myPayResult;
    }

    /**
     * Turns a map into "?k1=v1&k2=v2", with a null value written as empty, e.g. {hospitalID=H01,
     * phoneNum=null} gives "?hospitalID=H01&phoneNum=". An empty map gives "", leaving the URL
     * unchanged.
     */
    private static String generateGetString(HashMap<String,String> hashMap){
        StringBuilder stringBuilder = new StringBuilder();
        // HashMap iteration order is unspecified, so parameter order can vary between calls; the
        // values are appended unencoded.
        for (Map.Entry<String,String> entry : hashMap.entrySet()){
            String value = "";
            if (entry.getValue() != null){
                value = entry.getValue();
            }if (stringBuilder.toString().equals("")) {
                stringBuilder.append(entry.getKey()).append("=").append(value);
            } else {
                stringBuilder.append("&").append(entry.getKey()).append("=").append(value);
            }
        }
        if (!stringBuilder.toString().equals(""))
            return "?"+stringBuilder.toString();
        return stringBuilder.toString();
    }
    //取得信用卡繳費資訊
    public CGetCreditCardPaymentData getCreditCardPaymentData(Context context, String hospitalID, String paySource, String payList, String totalAmt, String phoneNum,
                                                              String idNum, String creditCardIdNumber, String language, String flag) {

        strErrorID = "";
        strErrMsg = "";
        // getWebServicesURL ignores its argument, so "" gives the same base as "TPECH".
        String url = getWebServicesURL("") + "/GetCreditCardPaymentData";

        // Call webservice and receive returned value
        String data = hospitalID + paySource + payList + totalAmt + (phoneNum == null ? "" : phoneNum) + idNum + creditCardIdNumber + language;

        String authKey = CMD5.getAuthKey2(data);
        // Stays null unless a Y reply is parsed, so null is returned on both N replies (ErrUser)
        // and exceptions (Err02).
        CGetCreditCardPaymentData result = null;

        HashMap<String,String> getVars = new HashMap<>();
        getVars.put("hospitalID", hospitalID);
        getVars.put("paySource", paySource);
        getVars.put("payList", payList);
        getVars.put("totalAmt", totalAmt);
        getVars.put("phoneNum", phoneNum);
        getVars.put("idNum", idNum);
        getVars.put("creditCardIdNumber", creditCardIdNumber);
        getVars.put("language", language);
        getVars.put("authKey", authKey);
        getVars.put("flag",flag);


        // Uses the plain getHttpsURLConnection rather than the JSON variant, with every field
        // carried in the query built by generateGetString.
        HttpsURLConnection connect = MyConnection.getHttpsURLConnection(context,"cidt",url+generateGetString(getVars), "GET");
        try {
            String response = MyConnection.getHttpsGetResponse(connect);

            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.getString("isSuccess").equals("Y")) {

                String resultList = jsonObj.getString("resultList");
                JSONArray jarray = new JSONArray(resultList);
                // Only the first result is used; optString returns "" for an absent key, so
                // missing fields do not fail the call, but an empty resultList still throws.
                JSONObject json = jarray.getJSONObject(0);
                result = new CGetCreditCardPaymentData(json.optString("orderID"), json.optString("payUrl"),
                        json.optString("tKey"), json.optString("transMode"),
                        json.optString("intallment"));
            } else {
                strErrorID = "ErrUser";
                strErrMsg = jsonObj.getString("message");
            }

        } catch (Exception e) {
            strErrorID = "Err02";
        }
        return result;
    }

    
    //通知google pay繳費
    public boolean googlePay(Context context, String hospitalID, String paySource, String payList,
                             String totalAmt, String networkToken, String creditCardIdNumber, String language, String flag) {
        strErrorID = "";
        strErrMsg = "";
        boolean result = false;
        // Key input is hospitalID, paySource, payList, totalAmt, networkToken, creditCardIdNumber
        // and language in that order; flag is sent but not keyed.
        String authKey = CMD5.getAuthKey2(hospitalID + paySource + payList + totalAmt + networkToken + creditCardIdNumber + language);
        String url = getWebServicesURL("") + "/GooglePay";

        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(context, "cidt", url, "POST", null);

        try {

            // The body is built inside the try, so a failed put is recorded as Err02 instead of a
            // partial request being sent.
            JSONObject jsonData = new JSONObject();
            jsonData.put("hospitalID", hospitalID);
            jsonData.put("paySource", paySource);
            jsonData.put("payList", payList);
            jsonData.put("totalAmt", totalAmt);
            jsonData.put("networkToken", networkToken);
            jsonData.put("creditCardIdNumber", creditCardIdNumber);
            jsonData.put("language", language);
            jsonData.put("authKey", authKey);
            jsonData.put("flag", flag);
            String response = MyConnection.getHttpsPostResponse(connect, jsonData);

            JSONObject jsonObj = new JSONObject(response);
            if (jsonObj.getString("isSuccess").equals("Y")) {
                // Returns true only for a parsed Y reply; every other outcome returns false with
                // strErrorID set.
                result = true;
            } else {
                strErrorID = "ErrUser";
                strErrMsg = jsonObj.getString("message");
            }

        } catch (Exception e) {
            strErrorID = "Err02";
        }

        return result;
    }
    
    //取得台灣Pay的繳費資訊
    public static CGetTaiwanPayInfo getTaiwanPayInfo(Context context, String hospitalID, String paySource, String payList, String totalAmt, String phoneNum,
                                                     String idNum, String birthday, String language, String flag) {


        // Being static, this method cannot touch strErrorID or strErrMsg, so every failure shows
        // only as a null return.
        String url = getTWPayUrl() + "/GetTaiwanPayPaymentData";

        // Call webservice and receive returned value
        String data = hospitalID + paySource + payList + totalAmt + idNum + birthday + language;

        String authKey = CMD5.getAuthKey2(data);
        CGetTaiwanPayInfo result = null;

        HashMap<String, String> getVars = new HashMap<>();
        getVars.put("hospitalID", hospitalID);
        getVars.put("paySource", paySource);
        getVars.put("payList", payList);
        getVars.put("totalAmt", totalAmt);
        getVars.put("phoneNum", phoneNum);
        getVars.put("idNum", idNum);
        getVars.put("birthday", birthday);
        getVars.put("language", language);
        getVars.put("authKey", authKey);
        getVars.put("flag", flag);


        // Picks the connection type from the URL scheme: HttpsURLConnection for "https", plain
        // HttpURLConnection otherwise; both use the "twpay" setting.
        if (url.startsWith("https")) {
            HttpsURLConnection connect = MyConnection.getHttpsURLConnection(context,"twpay",url + generateGetString(getVars), "GET");
            try {
                String response = MyConnection.getHttpsGetResponse(connect);
                Type gsonType = new TypeToken<CGetTaiwanPayInfo>() {
                }.getType();
                Gson gson = new Gson();
                // Gson maps the whole reply onto CGetTaiwanPayInfo by field name with no isSuccess
                // check, so the caller must inspect the fields it gets.
                result = gson.fromJson(response, gsonType);
                return result;
            } catch (Exception e) {
                // Any network or Gson error is swallowed and reported as null.
                LogUtils.d("", "");
                return null;
            }
        } else {
            HttpURLConnection connect = MyConnection.getHttpURLConnection(context,"twpay",url + generateGetString(getVars), "GET");
            try {
                String response = MyConnection.getHttpsGetResponse(connect);
                Type gsonType = new TypeToken<CGetTaiwanPayInfo>() {
                }.getType();
                Gson gson = new Gson();
                result = gson.fromJson(response, gsonType);
                return result;
            } catch (Exception e) {
                LogUtils.d("", "");
                return null;
            }
        }


    }

    /**
     * POSTs jsonData as an application/json body through the Apache client and returns the reply
     * body, or null after setting strErrorID.
     */
    private String getResponse(String url, String jsonData) {
        // If getNewHttpClient returned null, execute below throws a NullPointerException inside
        // the try, which is recorded as Err08.
        HttpClient httpClient = getNewHttpClient();

        try {
            HttpPost post = new HttpPost(url);
            StringEntity postingString = new StringEntity(jsonData);
            postingString.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(postingString);
            HttpResponse getResponse = httpClient.execute(post);
            HttpEntity responseEntity = getResponse.getEntity();

            return EntityUtils.toString(responseEntity);

        } catch (ConnectTimeoutException e) {
            // A connect timeout is told apart as Err09 and also records the exception text,
            // whereas Err08 records no message.
            strErrorID = "Err09";
            strErrMsg = "System Error\n" + e.toString();
            return null;
        } catch (Exception e) {
            strErrorID = "Err08";
            return null;
        }

    }

    public CAppReMark[] GetAppRemark(Context mContext, String hospitalID, String language ,String Flag)
    {

        CAppReMark[] myCAppReMark = {};
        strErrorID="";
        strErrMsg="";
        // Key input is hospitalID followed by language.
        String hospitalID_BankNo = hospitalID + language;
        String authKey= CMD5.getAuthKey2(hospitalID_BankNo);

        String url=CCallWebServices.getWebServicesURL("TPECH")+"/GetAppRemark";
        // Query values are appended unencoded, as in GetPayment.
        String getString = "hospitalID="+hospitalID;
        getString += "&language="+language;
        getString += "&authKey="+authKey;
        getString += "&flag="+Flag;
        HttpsURLConnection connect = MyConnection.getJsonHttpsURLConnection(mContext,"cidt", url+"?"+getString, "GET", null);

        try {
            String response = MyConnection.getHttpsGetResponse(connect);
            JSONObject jsonObjs = null;
            String resultList;
            jsonObjs = new JSONObject(response);
            if (jsonObjs.getString("isSuccess").equals("Y"))
            {
                resultList = jsonObjs.getString("resultList");
                JSONArray jarray = new JSONArray(resultList);
                myCAppReMark =new CAppReMark[jarray.length()];
                for (int i = 0; i < jarray.length(); i++)
                {
                    JSONObject json = jarray.getJSONObject(i);
                    CAppReMark myCBank = new CAppReMark();
                    myCBank.isSuccess="Y";
                    // The top-level message is copied into every item.
                    myCBank.errorMessage=jsonObjs.getString("message");
                    myCBank.type=json.getString("type");
                    myCBank.description=json.getString("description");
                    myCAppReMark[i] =myCBank;
                }
                return  myCAppReMark;
            }
            else
            {
                // An N reply comes back as a one-element array with isSuccess "N", leaving
                // strErrorID empty.
                myCAppReMark=new CAppReMark[1];
                CAppReMark myCBank = new CAppReMark();
                myCBank.isSuccess="N";
                myCBank.errorMessage=jsonObjs.getString("message");
                myCAppReMark[0] =myCBank;
                return  myCAppReMark;

            }
        } catch (Exception e) {
            // Only the code is set; the empty or partly filled array is returned.
            strErrorID="Err02";

        }
        return myCAppReMark;
    }

    /**
     * Posts a fixed form to a fixed payment endpoint with OkHttp and discards the reply; any
     * exception is only printed.
     */
    public static void postTWData(RequestBody body){
        try {
            // A new OkHttpClient is created on every call, so nothing is shared between calls.
            OkHttpClient client = new OkHttpClient();
            RequestBody postBody = new FormBody.Builder()
                    .add("acqBank","007")
                    .add("encQRCode","ApY3Q8YGSu2ZEVGTqLHwYUojpBjGt21miQVeVUAGQ7B8Qv5gx%2b%2fj0nWPqe%2bI0s3qabUEc3bQQviAwNzRqwRezx%2foGGcKUgJoQz88bPR%2fyeaWlHHWJnYwCfB%2ba5SCqnxCJutvmuPfKVnr8gBxm1YCY4yydYexWxb142LRuHliEYtQttMoyBs5KjeuIDTERJqbf35vyfjjPwFxpFklHaZW2ArKqNCqiAPYaIXd9Egv3a6ys0CsofhC6%2ffIB6cy5RrVlwf0LByYU1X9KC%2bGkPt%2b5zVa%2f2euclJcQ6b2f7a%2f4tjyBJzBJdEaNWOqDb2E6AZdR%2bkFJTPbltq4zifixQKowUU%3d")
                    .add("encRetURL","ArOvoRI6kEJ%2bvQbRAStS6yakKy0lBsCLUksvShiM3b%2fP")
                    .add("orderNumber","05600269")
                    .add("merchantId","YOUR_MERCHANT_ID")
                    .add("terminalId","05600269")
                    .add("txnType","03")
                    .add("verifyCode","01818238373B40DEEAE70BC2256631A08FC4E5A04BED8698F0BE3B21D7096364")
                    .build();

            Request request = new Request.Builder()
                    .url("https://www.focas-test.fisc.com.tw/FOCAS_WS/API20/QRP/V2/WebToAppReq")
                    .post(postBody)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            // execute() is synchronous, so this must run off Android's main thread.
            Response response = client.newCall(request).execute();
            // string() reads the whole body and closes it, which releases the connection.
            response.body().string();
            Log.d("","");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static HttpClient getNewHttpClient() {
        try {
            Log.d("@@@@ https","getNewHttpClient");

            // The SSL context must be loaded first because the socket factory on the next line is
            // built from SSLBind.keyStore.
            SSLBind.LoadSSLContext(SSLBind.CertificateType.CIDT_CER);
            SSLSocketFactory sf = new SSLSocketFactory(SSLBind.keyStore);

            HttpParams params = new BasicHttpParams();
            // Both the connection timeout and the socket read timeout are 15000 ms, i.e. 15
            // seconds.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            // Only https on port 443 is registered, so this client has no scheme for plain http
            // URLs.
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager lets one returned client serve requests from several
            // threads.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            Log.d("@@@@ https","End getNewHttpClient");
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            Log.d("@@@@","Exception = "+e.getMessage());
            // Any failure in the setup above returns null instead of throwing, so callers must
            // expect null.
            return null;
        }
    }
}
