/*
 * Requests Taiwan Pay payment information from the FMS GetFmsTaiwanPayInfo endpoint and lets Gson
 * map the whole JSON reply onto a CGetTaiwanPayInfo object. The public payment fields declared on
 * this class are never written by the method. Only strWSErrTitle and strWSErrMsg are written, and
 * only when deserialization throws.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import tw.com.valrolin.tpech.paymentActive.dataclass.CGetTaiwanPayInfo;
import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

public class CFmsTaiwanPayInfo {


    public String payUrl;
    public String bankMsg;
    public String bankResponseCode;
    public String hospMsg;
    public String payStat;
    public String tKey;
    public String tid;
    public String orderID;
    public String transMode;
    public String intallment;
    public String transDateTime;

    public String strWSErrTitle;
    public String strWSErrMsg;

    public CGetTaiwanPayInfo getFmsTaiwanPayInfo(String hospitalID, String patId, String patNo, String odrDataJson, String totalAmt, String phoneNum) {
        strWSErrMsg = "";
        String sEndURL = CMyHttpPost.getFmsURL() + "/GetFmsTaiwanPayInfo";
        String protectString = hospitalID + patId + patNo + odrDataJson + totalAmt + phoneNum;
        // The hash covers the six raw values, including phoneNum, in the order they are sent.
        String sEndData = "hospitalID=" + hospitalID + "&patId=" + patId + "&patNo=" + patNo + "&odrDataJson=" + odrDataJson + "&totalAmt=" + totalAmt + "&phoneNum=" + phoneNum + "&authKey=" + CMD5.getAuthKey2(protectString);
        Log.d("WS613", sEndURL);
        String PostData = CMyHttpPost.httpConnectionPost(sEndURL, sEndData);
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<CGetTaiwanPayInfo>() {
            }.getType();
            // No isSuccess check is made here, so the caller must inspect the mapped result
            // itself; Gson returns null for an empty body.
            return gson.fromJson(PostData, type);
        } catch (Exception e) {
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試\n\n" + e.getMessage();
            // Null signals a deserialization failure; the error text is then on this instance.
            return null;
        }
    }

}
