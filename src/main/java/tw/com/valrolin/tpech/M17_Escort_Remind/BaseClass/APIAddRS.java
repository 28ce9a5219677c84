/*
 * Sends an add request to the fixed addRS endpoint and parses the JSON reply into a CAddRS with
 * Gson. map2QueryString builds the URL query from the caller's map, and getRequestResult sends the
 * request through MyConnection. app_addRS clears strErrorID and strErrMsg on every call and sets
 * them only when the query comes out empty.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import tw.com.valrolin.tpech.MyConnection;

public class APIAddRS {
	public	String NOTICE ="";

	public	String 	strErrorID 	= "";
	public	String 	strErrMsg="";
	/**
	 * Skips entries whose value is null or empty, URL-encodes each key and value as UTF-8 and
	 * joins the pairs with '&', so {a=1, b=""} gives "a=1". Pair order follows the HashMap's
	 * iteration order. Any exception, including a null map, throws away the partial text and
	 * returns an empty string.
	 */
	public static String map2QueryString(HashMap<String, String> map) {
		StringBuilder stringBuilder = new StringBuilder();

		try {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getValue() != null && !TextUtils.isEmpty(entry.getValue().toString())) {
					if (stringBuilder.length() > 0) {
						stringBuilder.append('&');
					}
					//encode key
					stringBuilder.append((URLEncoder.encode(entry.getKey().toString(), "UTF-8")));
					stringBuilder.append("=");
					//encode value
					stringBuilder.append((URLEncoder.encode(entry.getValue().toString(), "UTF-8")));
				}
			}
		}catch (Exception e){
			stringBuilder = new StringBuilder();
		}
		return stringBuilder.toString();
	}
	public CAddRS	app_addRS(Context context, HashMap<String, String> param){
		CAddRS res =null;
		strErrorID 	= "";
		strErrMsg="";
		String query = map2QueryString(param);
		// An empty query means a null map, no usable values or an encoding failure, and all three
		// are reported as error1.
		if(TextUtils.isEmpty(query)){
			strErrorID = "error1";
			strErrMsg	= "連線過程發生錯誤\n請稍後再試";
			Log.v("app_getRS","error1");
			return null;
		}
		String apiName = "addRS";
		String urlAPI = "https://websrv01.hospital.example/AVRS/Home/"+ apiName +"?"+ query;
		res = getRequestResult(context, urlAPI);
		if(res != null) {
		}else{
			return null;}
		return res;
	}




	private CAddRS getRequestResult(Context context, String Url){
		CAddRS iRet = null;
		try {
			// The request uses POST, but the parameters travel only in the URL query.
			HttpsURLConnection	connect = MyConnection.getJsonHttpsURLConnection(context, "websrv01", Url,"POST",null);
			String response = MyConnection.getHttpsGetResponse(connect);
			iRet = (new GsonBuilder().create()).fromJson(response, CAddRS.class);
		
		} catch (Exception e){
		}

		// Connection, read and parse failures are swallowed above, so the caller sees only null
		// and gets no error text.
		return iRet;
	}


}
