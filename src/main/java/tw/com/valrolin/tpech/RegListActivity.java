/*
 * Screen that shows a hospital message fetched from a SOAP web service. onCreate reads HOSP_ID and
 * HOSP_NAME from the intent extras and calls callAPI, which shows a progress dialog and runs ws24
 * on a new thread. ws24 returns the joined MSG_CNT texts, which are stored in mHospitalMsg. An
 * empty message to mHandler then dismisses the dialog and puts that text into the hospital_msg
 * TextView with scrolling. Without extras nothing is fetched.
 */
package tw.com.valrolin.tpech;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.utility.LogUtils;

public class RegListActivity extends CommonListActivity {

    /**
     * Written on the background thread in callAPI and read by mHandler after sendEmptyMessage, so
     * the handler sees the value of the finished call.
     */
    private String mHospitalMsg;
    private String strHosID;
    private String strHosName;

    /**
     * The dialog is dismissed on every result. The text view is updated only when the message is
     * non-empty, so an empty or failed fetch leaves its previous text.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(myDialog!=null && myDialog.isShowing())
            {
                myDialog.dismiss();
            }

            if(!TextUtils.isEmpty(mHospitalMsg)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (findViewById(R.id.hospital_msg) != null) {
                            ((TextView) findViewById(R.id.hospital_msg)).setText(mHospitalMsg);
                            ((TextView) findViewById(R.id.hospital_msg)).setMovementMethod(new ScrollingMovementMethod());
                        }
                    }
                });
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.reg_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle oBundle = getIntent().getExtras();
        // Without extras onCreate returns before callAPI, so no dialog is shown and strHosID stays
        // null.
        if(oBundle==null){
            return;
        }

        strHosID=oBundle.getString("HOSP_ID","");
        strHosName=oBundle.getString("HOSP_NAME","");

        callAPI();
    }

    private void callAPI(){
        // The dialog is created once and reused, and it is only shown when not already showing, so
        // repeated calls do not stack dialogs.
        if(myDialog==null){
            myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        }
        if(!myDialog.isShowing()){
            myDialog.setTitle(getString(R.string.loading));
            myDialog.show();
        }

        Thread t = new Thread() {
            public void run() {
                // ws24 returns "" on any failure, so the handler still runs and only dismisses the
                // dialog.
                mHospitalMsg = ws24();
                mHandler.sendEmptyMessage(0);
            }
        };
        t.start();
    }

    private String ws24(){
        String NAMESPACE = getString(R.string.service_name_space);
        String METHOD_NAME = getString(R.string.service_method_24);
        String URL = getString(R.string.service_domain);
        String SUBURL = getString(R.string.service_file);
        String SOAP_ACTION = getString(R.string.service_soap_action_24);

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        /* 傳到 Web Service 的參數 */
        request.addProperty("strHOSP_ID", strHosID);
        request.addProperty("strKind", "W3");

        LogUtils.d("request", request.toString());

        // A SOAP 1.2 envelope, so MyHttpsTransportSE sends no SOAPAction header and uses the
        // application/soap+xml content type.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new MarshalBase64().register(envelope); // 序列化

        String tempResult = null;
        try {
            // Uses certificate type "regapp", port 443 and a 10000 ms timeout; any exception here
            // ends ws24 with "".
            MyHttpsTransportSE androidHttp = new MyHttpsTransportSE(this, "regapp", URL, 443, SUBURL, 10000);
            androidHttp.call(SOAP_ACTION, envelope);

            if(envelope.getResponse() != null) {
                tempResult = envelope.bodyIn.toString();
                LogUtils.d("result1", tempResult);
            }
        } catch (Exception e) {
            LogUtils.d("@@@@","Exception=" + e.getMessage());
            return "";
        }

        // A null or empty body, or one whose text contains "anyType{}", yields "".
        if(tempResult == null || tempResult.length() == 0
                || tempResult.contains("anyType{}")) {
            return "";
        }

        if(tempResult == null || tempResult.length() == 0
                || tempResult.contains("anyType{}")) {
            return "";

        } else {

            String strResult = tempResult;
            // Keeps the text between the first "=" and the last ";" as a JSON array. For example,
            // a body reading …=[{"MSG_CNT":"A"},{"MSG_CNT":"B"}]; gives "A\nB".
            strResult = strResult.substring(strResult.indexOf("=") + 1, strResult.lastIndexOf(";"));
            String msg = "";
            try {
                JSONArray jsonResult = new JSONArray(strResult);

                // Entries that are not objects, and objects whose MSG_CNT is missing or empty, are
                // skipped. The newline goes only between collected messages, so there is none at
                // the start or end.
                for(int k = 0; k < jsonResult.length(); k++) {
                    if(jsonResult.get(k) instanceof JSONObject) {
                        JSONObject temp = jsonResult.getJSONObject(k);
                        if (temp.has("MSG_CNT") && !TextUtils.isEmpty(temp.getString("MSG_CNT"))) {
                            if (!TextUtils.isEmpty(msg)) {
                                msg += "\n";
                            }
                            msg +=  temp.getString("MSG_CNT");
                        }
                    }
                }
            } catch (JSONException e) {
                // On a JSON error the messages gathered before it are returned; if the array
                // itself fails to parse, that is "".
                LogUtils.d("", "");
            }
            return msg;
        }
    }
}
