/*
 * Requests credit-card payment data from GetFmsCreditCardPaymentData. It posts patient, order
 * JSON, total, phone and card ID values with an authKey hashed from all seven values in posted
 * order. Each element of resultList becomes a new instance holding the order ID, pay URL, key,
 * time, messages, bank and status fields. The object the method is called on holds only the error
 * title and message; the results are separate objects. A reply missing any of the eleven expected
 * keys throws inside the loop and is reported as a system error.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

/**
 *  WS607 取得授權資料
 */
public class CPayDataByCreditCard {

    /**
     * Like the other service classes, only strWSErrMsg is reset on each call, so a stale
     * strWSErrTitle can remain after a later success.
     */
    public String strWSErrTitle;
    public String strWSErrMsg;

    public String orderID;
    public String payUrl;
    public String tKey;
    public String transDateTime;
    public String hospMsg;
    public String bankMsg;

    public String bankResponseCode;
    public String payStat;

    public String transMode;
    public String intallment;
    public String tid;

    /**
     * Calls WS607. On failure it returns an empty
     * array and sets the error fields on this object, after strWSErrMsg is cleared.
     */
    public CPayDataByCreditCard[] WS607GetFmsCreditCardPaymentData(String hospitalID , String patID , String patNO ,String odrDataJson ,
                                                                   String totalAmt , String phoneNum , String creditCard_IdNumber) {
        strWSErrMsg = "";

        String strURL = CMyHttpPost.getFmsURL()+ "/GetFmsCreditCardPaymentData";

        // odrDataJson is inserted as is, so its exact text is both part of the body and part of
        // the hash input.
        String strPostData = "hospitalID=" + hospitalID +
                "&patId=" + patID +
                "&patNo=" + patNO +
                "&odrDataJson=" + odrDataJson +
                "&totalAmt=" + totalAmt +
                "&phoneNum=" + phoneNum +
                "&creditCard_IdNumber=" + creditCard_IdNumber +
                "&authKey=" + CMD5.getAuthKey2(hospitalID + patID + patNO+ odrDataJson+ totalAmt+ phoneNum+ creditCard_IdNumber);

        Log.d("WS607" , strURL);
        // Post data
        String strWebServiceData = CMyHttpPost.httpConnectionPost(strURL, strPostData);

        // A zero-length array is the result for a non-"Y" status, an unparsable reply or an
        // exception thrown before the array is sized.
        CPayDataByCreditCard[] aryTemp = new CPayDataByCreditCard[0];

        try {

            JSONObject jsonData = new JSONObject(strWebServiceData);

            String strIsSuccess = jsonData.getString("isSuccess");
            Log.v("isSuccess" , strIsSuccess );

            // Any value other than exactly "Y" is treated as a server-side refusal and its
            // "message" is reported.
            if (strIsSuccess.equals("Y")) {

                String strListData = jsonData.getString("resultList");
                JSONArray jsonListData = new JSONArray(strListData);
                aryTemp = new CPayDataByCreditCard[jsonListData.length()];

                // If a key is missing at index k, slots k and above stay null but the partly
                // filled array is still returned, with the error fields set by the catch.
                for (int nIndex=0 ; nIndex<jsonListData.length() ; nIndex++) {
                    JSONObject jsonObject = jsonListData.getJSONObject(nIndex);

                    CPayDataByCreditCard iTemp = new CPayDataByCreditCard();
                    iTemp.orderID = jsonObject.getString("orderID");
                    iTemp.payUrl = jsonObject.getString("payUrl");
                    iTemp.tKey = jsonObject.getString("tKey");
                    iTemp.transDateTime = jsonObject.getString("transDateTime");
                    iTemp.hospMsg = jsonObject.getString("hospMsg");
                    iTemp.bankMsg = jsonObject.getString("bankMsg");
                    iTemp.bankResponseCode = jsonObject.getString("bankResponseCode");
                    iTemp.payStat = jsonObject.getString("payStat");
                    iTemp.transMode = jsonObject.getString("transMode");
                    iTemp.intallment = jsonObject.getString("intallment");
                    iTemp.tid = jsonObject.getString("tid");

                    aryTemp[nIndex] = iTemp;
                }
            }else{
                strWSErrTitle = "錯誤";
                strWSErrMsg = jsonData.getString("message");

                // Anonymous classes are used to log the enclosing class and method name together
                // with the server message.
                Log.d("-- End(02) --", new Object() {}.getClass().getName()+ "." + new Object() {}.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
            }

        } catch (Exception e) {
            // Covers JSON errors and an empty reply from a failed post; the exception message is
            // appended after a blank line.
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試" + "\n\n" + e.getMessage();
        }

        return aryTemp;
    }
}
