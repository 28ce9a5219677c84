/*
 * Fetches the list of notice texts for a hospital from the APP_GetNotice SOAP operation.
 * APP_GetNotice is an instance method that sends a Gson-serialised CNoticsParameter in the jsSon
 * property, unwraps the nested dtReturnSus status and the dtResultList NoticeList array, and
 * builds one CNotice per item. Unlike the CM16__WSBase classes, its error text lives in this
 * instance's own fields, so the caller reads strWSErrMsg from the object it called.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.paymentActive.dataclass.SSLBind;

public class CNotice {
    public String NOTICE = "";
    /**
     * Only ever cleared by this class; every failure is written to strWSErrMsg alone.
     */
    public String strWSErrTitle = "";
    public String strWSErrMsg = "";

    public CNotice[] APP_GetNotice(Context context, String HOSP_ID) {

        Log.d("--Start--",new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        strWSErrTitle = "";
        strWSErrMsg = "";
        // Starts as an empty array so callers get zero items, not null, when the call fails before
        // the list is parsed.
        CNotice[] anNotice = {};

        SoapObject request = new SoapObject("http://tempuri.org/", "APP_GetNotice");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //屬性內容為 true
        envelope.dotNet = true;
        //建立SoapObject以傳送給Web service
        //設置Request Property

        CNoticsParameter parm = new CNoticsParameter();
        Log.d("HOSP_ID",HOSP_ID);
        parm.HOSP_ID = HOSP_ID;

        // Gson dealing
        Gson gSon = new Gson();
        String jSon = gSon.toJson(parm);
        Log.d("Json",jSon);

        request.addProperty("jsSon", jSon);
        //指定envelope
        envelope.setOutputSoapObject(request);
        try {
            MyHttpsTransportSE androidHttpTranport = new MyHttpsTransportSE(context, SSLBind.CertificateType.RegApp.name(), "ws.hospital.example",  443,  "WS_LNG/app.asmx" , 60 * 1000);
            // 連接、呼叫WebService
            androidHttpTranport.call("http://tempuri.org/APP_GetNotice", envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            String res = response.getPrimitivePropertyAsString("APP_GetNoticeResult");

            JSONObject json_Data = new JSONObject(res);
            String dtReturnSus = json_Data.getString("dtReturnSus");
            JSONObject json_dtReturnSus = new JSONObject(dtReturnSus);

            String isSuccess = json_dtReturnSus.getString("IsSuccess");
            String Message = json_dtReturnSus.getString("Message");

            if (isSuccess.equals("Y")) {
                String dtResultList = json_Data.getString("dtResultList");

                JSONObject json_dtResultList = new JSONObject(dtResultList);
                String NoticeList = json_dtResultList.getString("NoticeList");

                // NoticeList arrives as a JSON string and is parsed into an array; the result is
                // sized before items are read, so if one item fails to parse the returned array
                // keeps null in the unfilled slots.
                JSONArray jsonArray = new JSONArray(NoticeList);
                anNotice = new CNotice[jsonArray.length()];

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonArrayItem = jsonArray.getJSONObject(i);
                    CNotice ChronicOrderNoticeItem = new CNotice();
                    // Item objects are fresh CNotice instances that only carry NOTICE; their own
                    // error fields stay empty.
                    ChronicOrderNoticeItem. NOTICE = jsonArrayItem.getString("NOTICE");
                    anNotice[i] = ChronicOrderNoticeItem;

                }

            } else {
                // Service-reported failures get the [WR] prefix, while exceptions start with the
                // system-error text and a newline, so the two kinds can be told apart.
                strWSErrMsg = "[WR] " + Message;
            }


        } catch (SocketTimeoutException e) {
            strWSErrMsg = "系統錯誤\n" + e.toString();
            Log.d("Error", "Err01 : " + e.toString());
        } catch (Exception e) {
            strWSErrMsg = "系統錯誤\n" + e.toString();
            Log.d("Error", "Err02 : " + e.toString());
        }
        return anNotice;
    }




}
