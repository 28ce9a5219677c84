/*
 * Submits a chronic refill action to the APP_ExeChronic SOAP operation and, in mode 1, reads the
 * resulting refill details back into a CExeChronic. exeChronic builds a CExeChronicParameter,
 * sends it as Gson JSON in the jsSon property, then unwraps the nested dtReturnSus status and
 * dtResultList objects. Failures are reported through the static error strings shared via
 * CM16__WSBase rather than by exceptions, and the method then returns null.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.paymentActive.dataclass.SSLBind;

public class CExeChronic extends CM16__WSBase {

    /**
     * These fields have no initialiser, so they stay null unless MODE is 1 and the service
     * succeeds.
     */
    public String HOSP_NAME;       //院所名稱
    public String REG_DATE;       //就診日期
    public String HDEPT_CODE;       //科別
    public String HDEPT_NAME;       //科別名稱
    public String DR_NAME;       //醫師名稱
    public String SHEET_NO;       //號次

    public String BOOK_DATE;       //取藥日期
    public String PHA_NUM;       //領藥號碼
    public String PHONE_NUM;       //取藥資訊
    public String NOTICE;       //提醒其他訊息

    // fill in the data after execute Web Service
    public static CExeChronic exeChronic(Context context, String HOSP_ID, String MODE, String SHEET_PRINT_NO, String BOOK_DATE, String PHONE_NUM) {

        Log.d("--Start--",new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        // Reset before the call; they are static, so the last failure from any CM16__WSBase
        // subclass would otherwise show up as this call's error.
        strWSErrMsg = "";
        strWSErrTitle = "";
        CExeChronic oReturn = null;
        CExeChronicParameter parm = new CExeChronicParameter();

        SoapObject request = new SoapObject("http://tempuri.org/", "APP_ExeChronic");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //屬性內容為 true
        envelope.dotNet = true;
        //建立SoapObject以傳送給Web service
        //設置Request Property

        parm.HOSP_ID = HOSP_ID;
        parm.MODE = MODE;
        parm.SHEET_PRINT_NO = SHEET_PRINT_NO;
        parm.BOOK_DATE = BOOK_DATE;
        parm.PHONE_NUM = PHONE_NUM;

        Gson gSon = new Gson();
        String jSon = gSon.toJson(parm);
        Log.d("jsSon", jSon);

        request.addProperty("jsSon", jSon);
        //指定envelope
        envelope.setOutputSoapObject(request);
        try {
            // Same fixed endpoint and RegApp certificate type as the other calls in this package;
            // the final argument is 60 * 1000.
            MyHttpsTransportSE androidHttpTranport = new MyHttpsTransportSE(context, SSLBind.CertificateType.RegApp.name(), "ws.hospital.example", 443, "WS_LNG/app.asmx", 60 * 1000);
            androidHttpTranport.call("http://tempuri.org/APP_ExeChronic", envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            String res = response.getPrimitivePropertyAsString("APP_ExeChronicResult");
            Log.d("APP_ExeChronicResult", res);

            // parse the result status
            JSONObject json_Data = new JSONObject(res);
            // dtReturnSus arrives as a JSON string inside the outer object and is parsed again; a
            // missing IsSuccess or Message key throws and ends in the generic catch with a null
            // result.
            String dtReturnSus = json_Data.getString("dtReturnSus");
            JSONObject json_dtReturnSus = new JSONObject(dtReturnSus);
            String isSuccess = json_dtReturnSus.getString("IsSuccess");
            String Message = json_dtReturnSus.getString("Message");

            // determine Is this function successful ?
            if (isSuccess.equals("Y")) {

                // The object is created before dtResultList is parsed. A parse failure below is
                // caught, and the method then returns null, with strWSErrTitle
                // set.
                oReturn = new CExeChronic();

                String dtResultList = json_Data.getString("dtResultList");
                JSONObject json_dtResultList = new JSONObject(dtResultList);

                // Only mode 1 copies the details; for any other mode a successful call returns an
                // object whose fields are all null, so the caller can tell success from failure
                // but gets no data. A null MODE throws here and is caught as a system error.
                if (MODE.equals("1")) {
                    oReturn.HOSP_NAME = "" + json_dtResultList.getString("HOSP_NAME");
                    oReturn.REG_DATE = "" + json_dtResultList.getString("REG_DATE");
                    oReturn.HDEPT_CODE = "" + json_dtResultList.getString("HDEPT_CODE");
                    oReturn.HDEPT_NAME = "" + json_dtResultList.getString("HDEPT_NAME");
                    oReturn.DR_NAME = "" + json_dtResultList.getString("DR_NAME");
                    oReturn.SHEET_NO = "" + json_dtResultList.getString("SHEET_NO");
                    oReturn.BOOK_DATE = "" + json_dtResultList.getString("BOOK_DATE");
                    oReturn.PHA_NUM = "" + json_dtResultList.getString("PHA_NUM");
                    oReturn.PHONE_NUM = "" + json_dtResultList.getString("PHONE_NUM");
                    oReturn.NOTICE = "" + json_dtResultList.getString("NOTICE");
                }
            } else {
                strWSErrTitle = "回傳錯誤";
                // Unlike GetChronicOrder, the message is stored without a trailing space.
                strWSErrMsg = Message;
            }

        } catch (SocketTimeoutException e) {
            strWSErrTitle = "系統錯誤";
            strWSErrMsg = e.toString();
            Log.d("Error", "Err01 : " + e.toString());
        } catch (Exception e) {
            // Reset here because oReturn already exists when dtResultList fails to parse; the
            // timeout catch needs no reset, since a timeout comes from the call made before
            // oReturn is assigned.
            oReturn = null;
            strWSErrTitle = "系統錯誤";
            strWSErrMsg = e.toString();
            Log.d("Error", "Err02 : " + e.toString());
        }
        return oReturn;
    }
}
