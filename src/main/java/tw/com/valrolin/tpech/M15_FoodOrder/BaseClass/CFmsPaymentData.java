/*
 * Submits payment for food orders to the FMS service and turns the reply into order-id and
 * receipt-number records. WS606FmsPayment posts to FmsPayment after an inter-bank transfer and
 * sends the payer's bank and account. WS612FmsPayment posts a card token and tid to the
 * FmsGooglePay endpoint. Both methods reset strWSErrMsg, return a zero-length array on a
 * non-success reply or a JSON parse failure, and report errors through the fields of the instance
 * they were called on.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.net.Uri;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

public class CFmsPaymentData implements Serializable {
    /**
     * Defaults to empty strings so an unfilled record never holds null ids.
     */
    public String orderId = "";
    public String receiptNo = "";

    //606 WS606FmsPayment
    //612 WS612FmsPayment
    public String strWSErrTitle;            //若回覆訊息非成功，則會出現此錯誤訊息
    public String strWSErrMsg;              //若回覆訊息非成功，則會出現此錯誤內容


    /***************************************************************************************************************************************************************************
     * 606 WS606FmsPayment (跨行轉帳後執行付款) (團膳客製化API)
     ***************************************************************************************************************************************************************************/
    public CFmsPaymentData[] WS606FmsPayment(String hospitalId, String patId, String replacePatNo, String odrDataJson, String totalAmt, String outBank, String outAccountNo) {
        strWSErrMsg = "";
        String sEndURL = CMyHttpPost.getFmsURL() + "/FmsPayment";
        // The parentheses only group the concatenation. The patNo field carries replacePatNo, and
        // the hash covers all seven raw values in the order they are sent.
        String sEndData = "hospitalID=" + (hospitalId + "&patId=" + patId + "&patNo=" + replacePatNo + "&odrDataJson=" + odrDataJson + "&totalAmt=" + totalAmt + "&outBank=" + outBank + "&outAccountNo=" + outAccountNo + "&authKey=" + CMD5.getAuthKey2(hospitalId + patId + replacePatNo + odrDataJson + totalAmt + outBank + outAccountNo));
        // 請求內容含帳戶資料，只記錄網址
        Log.d("WS606", sEndURL);
        String PostData = CMyHttpPost.httpConnectionPost(sEndURL, sEndData);
        Log.d("WS606", PostData);

        // Zero-length result returned on every failure branch below.
        CFmsPaymentData[] paymentDataArr = new CFmsPaymentData[0];
        try {
            JSONObject JSONData = new JSONObject(PostData);
            Log.v("isSuccess", JSONData.getString("isSuccess"));
            if (JSONData.getString("isSuccess").equals("Y")) {
                String sResult = JSONData.getString("resultList");
                Log.d("resultList", sResult);
                JSONArray JSONResult = new JSONArray(sResult);
                // Sized before the loop, so a record missing orderId or receiptNo leaves that slot
                // and every later slot null. The catch then returns this partly filled array.
                paymentDataArr = new CFmsPaymentData[JSONResult.length()];
                for (int i = 0; i < JSONResult.length(); i++) {
                    JSONObject object = JSONResult.getJSONObject(i);
                    CFmsPaymentData paymentData = new CFmsPaymentData();

                    paymentData.orderId = object.getString("orderId");
                    paymentData.receiptNo = object.getString("receiptNo");
                    paymentDataArr[i] = paymentData;
                }


            } else {
                strWSErrTitle = "錯誤";
                strWSErrMsg = JSONData.getString("message");
                Log.d("-- End(02) --", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
                // Returning here means the length log after the try runs only when the reply
                // parsed as a success.
                return paymentDataArr;
            }
        } catch (Exception e) {
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試\n\n" + e.getMessage();
            return paymentDataArr;
        }
        // Logs how many payment records the success reply produced.
        Log.d("WS606", String.valueOf(paymentDataArr.length));
        return paymentDataArr;
    }


    /***************************************************************************************************************************************************************************
     * 612 WS612FmsPayment (使用信用卡執行付款) (團膳客製化API)
     ***************************************************************************************************************************************************************************/
    public CFmsPaymentData[] WS612FmsPayment(String hospitalID, String patId, String patNo, String odrDataJson, String totalAmt, String tpKey, String tid) {
        // Only strWSErrMsg is reset. On a JSON error it is set to the system error text.
        strWSErrMsg = "";
        // Same endpoint and field names as CFmsGooglePay.WS612FmsGooglePay, with tpKey in the
        // networkToken field and tid in creditCard_IdNumber.
        String sEndURL = CMyHttpPost.getFmsURL() + "/FmsGooglePay";
        String protectString = hospitalID + patId + patNo + odrDataJson + totalAmt + tpKey + tid;
        // As in CFmsGooglePay, tpKey is sent with Uri encoding. authKey covers the raw values
        // in send order.
        String sEndData = "hospitalID=" + hospitalID + "&patId=" + patId + "&patNo=" + patNo + "&odrDataJson=" + odrDataJson + "&totalAmt=" + totalAmt + "&networkToken=" + Uri.encode(tpKey) + "&creditCard_IdNumber=" + tid + "&authKey=" + CMD5.getAuthKey2(protectString);
        // 請求內容含付款憑證，只記錄網址
        Log.d("WS612", sEndURL);
        String PostData = CMyHttpPost.httpConnectionPost(sEndURL, sEndData);
        Log.d("WS612", PostData);
        CFmsPaymentData[] paymentDataArr = new CFmsPaymentData[0];
        try {
            JSONObject JSONData = new JSONObject(PostData);
            Log.v("isSuccess", JSONData.getString("isSuccess"));
            if (JSONData.getString("isSuccess").equals("Y")) {
                String sResult = JSONData.getString("resultList");
                Log.d("resultList", sResult);
                JSONArray JSONResult = new JSONArray(sResult);
                // Sized up front, so a parse failure partway through returns an array with null
                // slots from the failing record onward.
                paymentDataArr = new CFmsPaymentData[JSONResult.length()];

                for (int i = 0; i < JSONResult.length(); i++) {
                    JSONObject object = JSONResult.getJSONObject(i);
                    CFmsPaymentData paymentData = new CFmsPaymentData();
                    paymentData.orderId = object.getString("orderId");
                    paymentData.receiptNo = object.getString("receiptNo");
                    paymentDataArr[i] = paymentData;
                }
            } else {
                strWSErrTitle = "錯誤";
                strWSErrMsg = JSONData.getString("message");
                Log.d("-- End(02) --", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
                // Early return keeps the length log below for the success path only.
                return paymentDataArr;
            }
        } catch (JSONException e) {
            // Only JSONException is handled here; any other exception thrown inside the try
            // propagates to the caller without setting the error fields.
            e.printStackTrace();
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試\n\n" + e.getMessage();
            return paymentDataArr;
        }
        Log.d("WS612", String.valueOf(paymentDataArr.length));
        return paymentDataArr;
    }
}
