/*
 * Sends a Google Pay network token, the order JSON and the total to the FMS FmsGooglePay endpoint,
 * and turns the reply into order-id and receipt-number records held in CFmsPaymentData. It is used
 * like the other FMS calls: call WS612FmsGooglePay on an instance, then check strWSErrMsg and
 * strWSErrTitle on that same instance. Only the URL is logged, never the request or the response
 * body.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

public class CFmsGooglePay {

    //612 WS612FmsGooglePay (Google Pay 支付)
    public String strWSErrTitle;            //若回覆訊息非成功，則會出現此錯誤訊息
    public String strWSErrMsg;              //若回覆訊息非成功，則會出現此錯誤內容

    /***************************************************************************************************************************************************************************
     * 612 WS612FmsGooglePay (使用Google Pay執行付款) (團膳客製化API)
     ***************************************************************************************************************************************************************************/
    public CFmsPaymentData[] WS612FmsGooglePay(String hospitalID, String patId, String patNo, String odrDataJson, String totalAmt, String networkToken, String creditCard_IdNumber) {
        // strWSErrTitle is not reset, so after a success it may still hold the title from an
        // earlier failure on this instance.
        strWSErrMsg = "";
        String sEndURL = CMyHttpPost.getFmsURL() + "/FmsGooglePay";
        String protectString = hospitalID + patId + patNo + odrDataJson + totalAmt + networkToken + creditCard_IdNumber;
        // Only networkToken is Uri-encoded in the body. The authKey is hashed from the raw,
        // unencoded values, in the same order as protectString.
        String sEndData = "hospitalID=" + hospitalID + "&patId=" + patId + "&patNo=" + patNo + "&odrDataJson=" + odrDataJson + "&totalAmt=" + totalAmt + "&networkToken=" + Uri.encode(networkToken) + "&creditCard_IdNumber=" + creditCard_IdNumber + "&authKey=" + CMD5.getAuthKey2(protectString);
        // 請求內容含付款憑證，只記錄網址
        Log.d("WS612", sEndURL);
        // Zero-length default returned when isSuccess is not "Y" or when parsing throws.
        CFmsPaymentData[] FmsPaymentDatas = new CFmsPaymentData[0];
        String PostData = CMyHttpPost.httpConnectionPost(sEndURL, sEndData);
        try {
            JSONObject JSONData = new JSONObject(PostData);
            Log.v("isSuccess", JSONData.getString("isSuccess"));
            // Only the exact string "Y" counts as success.
            if (JSONData.getString("isSuccess").equals("Y")) {
                String sResultData = JSONData.getString("resultList");

                JSONArray JSONDataList = new JSONArray(sResultData);
                // Sized before the loop, so a record missing orderId or receiptNo makes the catch
                // run, and that slot and every later slot stay null in the returned array.
                FmsPaymentDatas = new CFmsPaymentData[JSONDataList.length()];
                for (int i = 0; i < JSONDataList.length(); i++) {
                    JSONObject JSONItem = JSONDataList.getJSONObject(i);

                    CFmsPaymentData FmsPaymentData = new CFmsPaymentData();
                    FmsPaymentData.orderId = JSONItem.getString("orderId");
                    FmsPaymentData.receiptNo = JSONItem.getString("receiptNo");
                    FmsPaymentDatas[i] = FmsPaymentData;
                }
            } else {
                strWSErrTitle = "錯誤";
                strWSErrMsg = JSONData.getString("message");
                Log.d("-- End(02) --", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
            }
        } catch (Exception e) {
            // Any exception in parsing ends up here, and the exception message is appended to the
            // text shown to the user.
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試\n\n" + e.getMessage();
        }
        return FmsPaymentDatas;
    }
}
