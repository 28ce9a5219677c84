/*
 * Asks the getRS endpoint for the records that match a visit ID and phone number, and parses the
 * JSON reply into a CGetRS with Gson. app_getRS clears the error fields on every call and fills
 * them only when URL encoding fails. Transport and parse failures inside getRequestResult are
 * swallowed and come back as null with no error text.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import tw.com.valrolin.tpech.MyConnection;

public class APIGetRS {
	public	String NOTICE ="";
    
	public	String 	strErrorID 	= "";
	public	String 	strErrMsg="";

	public	CGetRS	app_getRS(Context context, String param_visit_id, String param_phone_no){
		CGetRS res =null;
		strErrorID = "";
		strErrMsg="";
		String urlAPI = "";
		try{
			// Both arguments must be non-null, because URLEncoder.encode throws
			// NullPointerException on null and this catch does not handle it.
			urlAPI = "https://websrv01.hospital.example/AVRS/Home/getRS?visit_id="+
					URLEncoder.encode(param_visit_id, "UTF-8") + "&phone_no=" +
					URLEncoder.encode(param_phone_no, "UTF-8");
		}catch (UnsupportedEncodingException ex){
			strErrorID = "error1";
			strErrMsg = "連線過程發生錯誤\n請稍後再試";
			Log.v("app_getRS","error1");
			ex.printStackTrace();
			return null;
		}
		
		res = getRequestResult(context, urlAPI);
		if(res != null) {
		}else{
			return null;}
		return res;
	}


	private CGetRS getRequestResult(Context context, String Url){
		CGetRS iRet = null;
		try {
			HttpsURLConnection	connect = MyConnection.getJsonHttpsURLConnection(context, "websrv01", Url,"POST",null);
			String response = MyConnection.getHttpsGetResponse(connect);
			iRet = (new GsonBuilder().create()).fromJson(response, CGetRS.class);

		} catch (Exception e){
		}

		return iRet;
	}


}
