/*
 * Fetches a patient's chronic prescription order from the hospital SOAP service and turns the JSON
 * answer into a CChronicOrder holding an array of CChronicOrderDetail rows. GetChronicOrder packs
 * its arguments into a CChronicOrderParameter, serialises it with Gson into the single jsSon SOAP
 * property, and calls the APP_GetChronicOrder operation over MyHttpsTransportSE. Errors are not
 * thrown but written to the static strWSErrTitle and strWSErrMsg inherited from CM16__WSBase,
 * which all its subclasses share, so callers must read them right after this call and before
 * another service call resets them.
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

/**
 * Instances are built inside GetChronicOrder; text fields start empty, while ChronicDetailList
 * stays null until the detail array has been parsed.
 */
public class CChronicOrder extends CM16__WSBase {
    public String Name = "";
    public String PersonIDForDisplay = "";
    public String HOSP_NAME = "";
    public String NOTICE = "";
    public CChronicOrderDetail[] ChronicDetailList = null;

    /**
     * Returns null when the service reports failure or when the call or parsing fails before the
     * result object is created. If the detail list fails to parse, a non-null result still comes
     * back with ChronicDetailList null and the error strings set, because the catch blocks leave
     * oReturn as it is, so check strWSErrTitle as well as null.
     */
    public static CChronicOrder GetChronicOrder(Context context, String HOSP_ID, String PATID_TYPE, String PAT_ID, String BIRTHDAY, String SHEET_PRINT_NO) {

        // Logs the enclosing class and method name by reflecting on two throwaway anonymous
        // classes.
        Log.d("--Start--",new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        // Cleared first because these statics may still hold the text of an earlier failed call
        // from any CM16__WSBase subclass.
        strWSErrMsg = "";
        strWSErrTitle = "";
        CChronicOrderParameter parm = new CChronicOrderParameter();
        CChronicOrder oReturn = null;
        SoapObject request = new SoapObject("http://tempuri.org/", "APP_GetChronicOrder");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //屬性內容為 true
        envelope.dotNet = true;
        //建立SoapObject以傳送給Web service
        //設置Request Property


        parm.HOSP_ID = HOSP_ID;
        parm.PATID_TYPE = PATID_TYPE;
        parm.PAT_ID = PAT_ID;
        parm.BIRTHDAY = BIRTHDAY;
        parm.SHEET_PRINT_NO = SHEET_PRINT_NO;

        Gson gSon = new Gson();
        String jSon = gSon.toJson(parm);
        Log.d("jsSon", jSon);

        // The server takes one string argument named jsSon holding the whole JSON object; Gson
        // uses the field names of CChronicOrderParameter as its keys.
        request.addProperty("jsSon", jSon);
        //指定envelope
        envelope.setOutputSoapObject(request);
        try {
            // Host, port, service path and the RegApp certificate type are fixed here; the final
            // argument is 60 * 1000, that is 60000.
            MyHttpsTransportSE androidHttpTranport = new MyHttpsTransportSE(context, SSLBind.CertificateType.RegApp.name(), "ws.hospital.example", 443, "WS_LNG/app.asmx", 60 * 1000);
            androidHttpTranport.call("http://tempuri.org/APP_GetChronicOrder", envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            String res = response.getPrimitivePropertyAsString("APP_GetChronicOrderResult");
            Log.d("APP_GetChronicOrder", res);

            JSONObject json_Data = new JSONObject(res);
            // The result is layered: dtReturnSus is itself a JSON string, so it is parsed a second
            // time to read IsSuccess and Message; a missing key throws and lands in the generic
            // catch.
            String dtReturnSus = json_Data.getString("dtReturnSus");
            JSONObject json_dtReturnSus = new JSONObject(dtReturnSus);
            String isSuccess = json_dtReturnSus.getString("IsSuccess");
            String Message = json_dtReturnSus.getString("Message");

            // Only the exact string Y counts as success; any other value, including lower-case y,
            // takes the error branch and returns null.
            if (isSuccess.equals("Y")) {
                String dtResultList = json_Data.getString("dtResultList");
                Log.d("dtResultList", dtResultList);

                JSONObject json_ResultList = new JSONObject(dtResultList);

                String HOSP_NAME = json_ResultList.getString("HOSP_NAME");
                Log.d("json_HOSP_NAME", HOSP_NAME);

                oReturn = new CChronicOrder();
                oReturn.HOSP_NAME = "" + json_ResultList.getString("HOSP_NAME");
                oReturn.Name = "" + json_ResultList.getString("Name");
                oReturn.PersonIDForDisplay = "" + json_ResultList.getString("PersonIDForDisplay");
                oReturn.NOTICE = "" + json_ResultList.getString("NOTICE");

                Log.d("json_HOSP_NAME", oReturn.HOSP_NAME);


                // ChronicDetailList also arrives as a string and is parsed into an array; an empty
                // JSON array gives a zero-length ChronicDetailList, not null.
                String dtChronicDetailList = "" + json_ResultList.getString("ChronicDetailList");
                JSONArray json_ChronicDetailList = new JSONArray(dtChronicDetailList);

                CChronicOrderDetail[] aChronicOrederList = new CChronicOrderDetail[json_ChronicDetailList.length()];
                for (int i = 0; i < json_ChronicDetailList.length(); i++) {
                    CChronicOrderDetail ChronicOrderDetailItem = new CChronicOrderDetail();
                    JSONObject jsonArrayItem = json_ChronicDetailList.getJSONObject(i);

                    ChronicOrderDetailItem.SHEET_PRINT_NO = "" + jsonArrayItem.getString("SHEET_PRINT_NO");
                    ChronicOrderDetailItem.SHEET_NO = "" + jsonArrayItem.getString("SHEET_NO");
                    ChronicOrderDetailItem.REG_DATE = "" + jsonArrayItem.getString("REG_DATE");
                    ChronicOrderDetailItem.HDEPT_CODE = "" + jsonArrayItem.getString("HDEPT_CODE");
                    ChronicOrderDetailItem.HDEPT_NAME = "" + jsonArrayItem.getString("HDEPT_NAME");
                    ChronicOrderDetailItem.DR_NAME = "" + jsonArrayItem.getString("DR_NAME");
                    // BOOK_DATE is the one optional key: when absent the row keeps its empty
                    // default instead of throwing, while every other key here is required.
                    if(jsonArrayItem.has("BOOK_DATE")) {
                        ChronicOrderDetailItem.BOOK_DATE = "" + jsonArrayItem.getString("BOOK_DATE");
                    }
                    ChronicOrderDetailItem.PHONE_NUM = "" + jsonArrayItem.getString("PHONE_NUM");
                    ChronicOrderDetailItem.PHA_NUM = "" + jsonArrayItem.getString("PHA_NUM");

                    Log.d("SHEET_PRINT_NO", jsonArrayItem.getString("SHEET_PRINT_NO"));
                    // Slots follow server order, so index i holds item i of the response.
                    aChronicOrederList[i] = ChronicOrderDetailItem;

                }
                oReturn.ChronicDetailList = aChronicOrederList;
            } else {
                Log.d("APP_GetChronicOrder", "回傳錯誤");
                strWSErrTitle = "回傳錯誤";
                // A trailing space is appended to the server message.
                strWSErrMsg = Message + " ";
            }
        } catch (SocketTimeoutException e) {
            strWSErrTitle = "系統錯誤";
            strWSErrMsg = e.toString();
            Log.d("Error", "Err01 : " + e.toString());
        } catch (Exception e) {
            strWSErrTitle = "系統錯誤";
            strWSErrMsg = e.toString();
            Log.d("Error", "Err02 : " + e.toString());
        }
        return oReturn;
    }


}
