/*
 * Calls the WS14_OPR_GetOPRList SOAP 1.2 operation over HTTPS with a hospital ID, patient ID and
 * date, and turns the reply into a COP_Proc holding Cnm and Ptflow. The reply's first property is
 * read as a JSON array, and its first object must have isSuccess equal to Y before Cnm and Ptflow
 * are copied. Failures are caught, not thrown: the error text goes into strWSErrMsg on the
 * instance that was called, and a fresh COP_Proc is returned on every path, with null fields when
 * the call failed.
 */
package tw.com.valrolin.tpech.M14_OP_Query.BaseClass;

import android.content.Context;
import android.util.Log;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.paymentActive.dataclass.SSLBind;

public class COP_Proc {

    /**
     * Cnm and Ptflow are filled only on the returned object, while strWSErrTitle and strWSErrMsg
     * are set only on the instance the method runs on.
     */
    public String Cnm;
    public String Ptflow;
    public String strWSErrTitle;
    public String strWSErrMsg;



    public COP_Proc GetOPRList(Context activity, String strHospID, String strPatID, String strDate) {



        // The anonymous Object's class name plus its enclosing method name, GetOPRList, tags the
        // log line with where it came from.
        Log.d("--Start--",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName());


        String strWSName = "WS14_OPR_GetOPRList";
        String strWSNameSpace = "http://tempuri.org/";
        String strWSMethodName = "WS14_OPR_GetOPRList";

        // Resetting both fields lets a caller reuse one instance and read an empty strWSErrMsg as
        // success.
        strWSErrTitle = "";
        strWSErrMsg = "";

        COP_Proc resultOP =  new COP_Proc();



        SoapObject oSoapObject = new SoapObject(strWSNameSpace,strWSMethodName);
        //建立 SoapSerializationEnvelope
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // The dotNet flag makes ksoap2 encode the request the way ASP.NET .asmx services expect.
        soapEnvelope.dotNet = true;


        //加入客戶端中 SoapObject裡面 參數
        oSoapObject.addProperty("strHospID", strHospID);
        oSoapObject.addProperty("strPatID ", strPatID);
        oSoapObject.addProperty("strDate ", strDate);


        //設定客戶端 SoapObject
        soapEnvelope.setOutputSoapObject(oSoapObject);



        try {
            String strWSDLServer = "api.hospital.example";
            int intWSDLPort = 443;
            String strWSDLName = "/HOSP_APP2/Hospapp.asmx";
            MyHttpsTransportSE ht = new MyHttpsTransportSE(activity, SSLBind.CertificateType.RegApp.name(), strWSDLServer, intWSDLPort, strWSDLName, 60000);
            // The SOAP action is the namespace followed by the operation name.
            ht.call(strWSNameSpace + strWSName, soapEnvelope);

            SoapObject oSoapResponse = (SoapObject) soapEnvelope.bodyIn;


            Log.v("WS Return", soapEnvelope.bodyIn.toString());


            // A missing key, an empty array or a non-JSON reply throws here or below and ends in
            // the generic catch.
            JSONArray oJsonArray = new JSONArray(oSoapResponse.getProperty(0).toString());
            JSONObject oJsonObject = oJsonArray.getJSONObject(0);


            String isSuccess = oJsonObject.getString("isSuccess");


            // Any value other than exactly Y, including a lowercase y, is reported as no data.
            if(! isSuccess.equals("Y"))
            {
                strWSErrMsg = "查無資料";

                Log.d("-- End(02) --",
                        new Object() {
                        }.getClass().getName() + "." + new Object() {
                        }.getClass().getEnclosingMethod().getName());
                return resultOP;
            }


            Log.v("WS Return", soapEnvelope.bodyIn.toString());

            resultOP.Cnm = oJsonObject.getString("Cnm");
            resultOP.Ptflow = oJsonObject.getString("Ptflow");


        } catch (SocketTimeoutException s) {
            // 連線逾時
            strWSErrMsg = "連線愈時\n請稍後再試";
            Log.d("--WSErr--", s.toString());
            Log.d("-- End(03) --",
                    new Object() {
                    }.getClass().getName() + "." + new Object() {
                    }.getClass().getEnclosingMethod().getName());
            return resultOP;
        } catch (Exception e) {
            // Catches every other failure, such as I/O or JSON errors; the timeout catch must come
            // first because Java rejects a subclass catch placed after its superclass.
            strWSErrMsg = "連線過程發生錯誤\n請稍後再試";
            Log.d("--WSErr--", e.toString());
            Log.d("-- End(04) --",
                    new Object() {
                    }.getClass().getName() + "." + new Object() {
                    }.getClass().getEnclosingMethod().getName());
            return resultOP;
        }


        Log.d("-- End -- [OK]",
                new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName());

        return resultOP;
    }

}
