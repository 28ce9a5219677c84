/*
 * Fetches a patient's chronic prescription records from a SOAP web service and turns the reply
 * into a CChronicInfo tree. GetChronicInfo serializes a CChronicInfoParameter to JSON, sends it as
 * the single request property, and reads back one JSON string. It parses a status object, then
 * builds nested CChronic and CBookDate arrays from the result list. On failure it returns null and
 * leaves a title and message in the two static error fields. Callers read these fields after a
 * null return, and each call clears them first.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.paymentActive.dataclass.SSLBind;

public class CChronicInfo implements Serializable {
    /**
     * Shared by every call: they are reset at the start of GetChronicInfo and hold the last
     * failure until the next call.
     */
    public static String strWSErrTitle = "";
    public static String strWSErrMsg = "";

    public String Name;
    public String PersonIDForDisplay;
    public String HOSP_NAME;
    public CChronic[] ChronicDetailList;

    public CChronicInfo() {
        Name = "";
        PersonIDForDisplay = "";
        HOSP_NAME = "";
        ChronicDetailList = null;
    }


    /**
     * Returns the parsed info only when the service reports success and every expected key is
     * present. Otherwise it returns null, and strWSErrTitle and strWSErrMsg say why.
     */
    public static CChronicInfo GetChronicInfo(Context context, String HOSP_ID, String PATID_TYPE, String PAT_ID, String BIRTHDAY, String SHEET_PRINT_NO) {
        // Logs the anonymous class name and the enclosing method name when the call starts.
        Log.d("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        CChronicInfo myChronicInfo = null;
        /*WebService內函數名稱*/
        String SOAP_ACTION = "http://tempuri.org/APP_GetChronicInfo";
        String METHOD_NAME = "APP_GetChronicInfo";
        SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);
        SoapSerializationEnvelope MySerEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 formats the envelope the way a .NET ASMX service expects.
        MySerEnvelope.dotNet = true;
        // Cleared here so that a message from an earlier call cannot be mistaken for this call's
        // result.
        strWSErrTitle = "";
        strWSErrMsg = "";
        // 設定值給 wsParameter
        try {
            CChronicInfoParameter wsParameter = new CChronicInfoParameter();
            wsParameter.HOSP_ID = HOSP_ID;
            wsParameter.PATID_TYPE = PATID_TYPE;
            wsParameter.PAT_ID = PAT_ID;
            wsParameter.BIRTHDAY = BIRTHDAY;
            wsParameter.SHEET_PRINT_NO = SHEET_PRINT_NO;
            Gson gson = new Gson();
            String jSon = gson.toJson(wsParameter);
            // The service takes one string property whose value is the whole parameter object as
            // JSON, for example HOSP_ID, PATID_TYPE, PAT_ID, BIRTHDAY and SHEET_PRINT_NO together.
            Request.addProperty("jsSon", jSon);
            MySerEnvelope.setOutputSoapObject(Request);
            // 建立連線(WebService:URL)，連線逾時60秒
            MyHttpsTransportSE ms = new MyHttpsTransportSE(context, SSLBind.CertificateType.RegApp.name(), "regapp.clinic.example", 443, "WS_LNG/service.asmx", 60 * 1000);
            // Blocks until the service replies or the 60-second timeout set on the transport
            // expires, so this must not run on the UI thread.
            ms.call(SOAP_ACTION, MySerEnvelope);
            Object soapResult = MySerEnvelope.bodyIn;
            SoapObject result_sObj = (SoapObject) soapResult;
            // The response body carries a single text property holding the whole JSON document.
            String APP_GetChronicInfoInfo = result_sObj.getPrimitivePropertyAsString("APP_GetChronicInfoResult");
            Log.d("APP_GetChronicInfoInfo", APP_GetChronicInfoInfo);
            // dtReturnSus to Obj
            JSONObject jo_all = new JSONObject(APP_GetChronicInfoInfo);
            // getString returns the value as text, so the nested status object is turned into a
            // string and parsed again. A missing key throws JSONException, which the generic catch
            // turns into a null result.
            String dtReturnSus = "" + jo_all.getString("dtReturnSus");
            JSONObject jo_1 = new JSONObject(dtReturnSus);
            String IsSuccess = "" + jo_1.getString("IsSuccess");
            String Message = "" + jo_1.getString("Message");

            // Only the exact value "Y" counts as success. Any other value, including lowercase,
            // falls to the error branch with the service's Message.
            if (IsSuccess.equals("Y")) {  //成功結束

                // The result list is parsed the same way: it is read as text and re-parsed, first
                // into an object and then into its ChronicDetailList array.
                String dtResultList = "" + jo_all.getString("dtResultList");
                Log.d("dtResultList", dtResultList);
                JSONObject jo_dtResultList = new JSONObject(dtResultList);
                Log.d("jo_dtResultList", jo_dtResultList.toString());

                myChronicInfo = new CChronicInfo();
                myChronicInfo.HOSP_NAME = jo_dtResultList.getString("HOSP_NAME");
                myChronicInfo.Name = jo_dtResultList.getString("Name");
                myChronicInfo.PersonIDForDisplay = jo_dtResultList.getString("PersonIDForDisplay");
                Log.d("myChronicInfo.HOSP_NAME", myChronicInfo.HOSP_NAME);

                String ChronicDetailList = "" + jo_dtResultList.getString("ChronicDetailList");
                JSONArray myJSONArray = new JSONArray(ChronicDetailList);
                // The output array matches the JSON array length, so an empty list gives a
                // zero-length array, not null.
                CChronic[] dArray = new CChronic[myJSONArray.length()];
                for (int i = 0; i < myJSONArray.length(); i++) {
                    CChronic rec = new CChronic();
                    JSONObject jArray = myJSONArray.getJSONObject(i);
                    rec.SHEET_PRINT_NO = jArray.getString("SHEET_PRINT_NO");
                    rec.SHEET_NO = jArray.getString("SHEET_NO");
                    rec.REG_DATE = jArray.getString("REG_DATE");
                    rec.HDEPT_CODE = jArray.getString("HDEPT_CODE");
                    rec.HDEPT_NAME = jArray.getString("HDEPT_NAME");
                    rec.DR_NAME = jArray.getString("DR_NAME");
                    rec.TAKE_SDATE = jArray.getString("TAKE_SDATE");
                    rec.TAKE_EDATE = jArray.getString("TAKE_EDATE");

                    // Each record's pickup dates are a nested array. An empty array gives an empty
                    // CBookDate array, while a missing key makes the whole call fail.
                    String Book_dateList = jArray.getString("Book_dateList");
                    JSONArray BooKDatesJSONArray = new JSONArray(Book_dateList);
                    CBookDate[] bArray = new CBookDate[BooKDatesJSONArray.length()];
                    for(int j = 0; j < BooKDatesJSONArray.length(); j++) {
                        CBookDate book_date = new CBookDate();
                        JSONObject iArray = BooKDatesJSONArray.getJSONObject(j);
                        book_date.BOOK_DATE = iArray.getString("BOOK_DATE");
                        bArray[j] = book_date;
                    }
                    // 將陣列寫入 rec.Book_dateList
                    rec.Book_dateList = bArray;
                    dArray[i] = rec;
                }
                // 將陣列寫入 myChronicInfo.ChronicDetailList
                myChronicInfo.ChronicDetailList = dArray;
            }else{//異常結束
                // The service answered but reported failure. The service's own message is kept so
                // the caller can show it.
                myChronicInfo = null;
                strWSErrTitle ="回傳錯誤";
                strWSErrMsg = Message;
            }

        } catch (SocketTimeoutException exception) {
            // A timeout sets the error fields, but it is raised by the call before myChronicInfo
            // is assigned, so the method still returns null.
            strWSErrTitle ="系統錯誤";
            strWSErrMsg = exception.toString();
            Log.d("Error", "Err01 : " + exception.toString());
        } catch (Exception exception) {
            // Any parse or transport error also ends here, so a partly filled result is never
            // returned.
            strWSErrTitle ="系統錯誤";
            strWSErrMsg = exception.toString();
            Log.d("Error", "Err02 : " + exception.toString());
            myChronicInfo = null;
        }

        // Returns null on any failure, so callers must check for null before reading fields.
        return myChronicInfo;
    }

}
