/*
 * Calls the GetCreditCardManageUrl service with hospital, phone and card ID number plus an authKey
 * hashed from them. It turns the JSON reply into an array of new instances, each holding
 * ManageUrl, ManTransId and MemberToken. The instance the method is called on only carries error
 * state. strWSErrMsg is cleared at the start, and both error fields are set when isSuccess is not
 * "Y" or when parsing fails. An empty returned array cannot by itself tell a failure from a
 * success with no rows, so callers check strWSErrMsg.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

/**
 *  WS609 取得會員綁卡管理網址
 */
public class CNCCC_MEMBER_CARD_MNG {
    /**
     * Defaults to empty strings so instances built here never hold null in these fields.
     */
    public String ManageUrl="";
    public String ManTransId="";
    public String MemberToken="";

    /**
     * Only strWSErrMsg is reset per call; strWSErrTitle keeps the title from an earlier failure
     * until it is overwritten.
     */
    public String strWSErrTitle;
    public String strWSErrMsg;

    public CNCCC_MEMBER_CARD_MNG[] WS609GetCreditCardManageUrl(String hospitalID , String phoneNum , String creditCard_IdNumber) {
        strWSErrMsg = "";

        String strURL = CMyHttpPost.getFmsURL()+ "/GetCreditCardManageUrl";

        // The authKey is hashed from the same three values concatenated in the order they are
        // posted.
        String strPostData = "hospitalID=" + hospitalID +
                "&phoneNum=" + phoneNum +
                "&creditCard_IdNumber=" + creditCard_IdNumber +
                "&authKey=" + CMD5.getAuthKey2(hospitalID + phoneNum + creditCard_IdNumber);

        Log.d("WS609" , strURL);
        // Post data
        String strWebServiceData = CMyHttpPost.httpConnectionPost(strURL, strPostData);
        Log.d("WS609" , "response received");

        // Returned unchanged when the reply is not a success, so failure yields a zero-length
        // array.
        CNCCC_MEMBER_CARD_MNG[] aryTemp = new CNCCC_MEMBER_CARD_MNG[0];

        try {

            JSONObject jsonData = new JSONObject(strWebServiceData);

            String strIsSuccess = jsonData.getString("isSuccess");
            Log.v("isSuccess" , strIsSuccess );

            // The match is exact: "y" or "N" both take the error branch.
            if (strIsSuccess.equals("Y")) {

                String strListData = jsonData.getString("resultList");
                Log.d("resultList" , "received");
                JSONArray jsonListData = new JSONArray(strListData);
                aryTemp = new CNCCC_MEMBER_CARD_MNG[jsonListData.length()];

                // A missing key makes getString throw partway through; the array was already
                // sized, so later slots stay null in the returned array.
                for (int nIndex=0 ; nIndex<jsonListData.length() ; nIndex++) {
                    JSONObject jsonObject = jsonListData.getJSONObject(nIndex);

                    CNCCC_MEMBER_CARD_MNG iTemp = new CNCCC_MEMBER_CARD_MNG();
                    iTemp.ManageUrl = jsonObject.getString("ManageUrl");
                    iTemp.ManTransId = jsonObject.getString("ManTransId");
                    iTemp.MemberToken = jsonObject.getString("MemberToken");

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
            // Also reached when the reply is not JSON, e.g. the empty string returned after a
            // network failure; the exception text is appended to the message.
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試" + "\n\n" + e.getMessage();
        }

        return aryTemp;
    }
}
