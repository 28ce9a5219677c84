/*
 * Calls the GetFmsAmount endpoint of the FMS web service for one patient, order code and take
 * date, and turns the JSON reply into an array of take-date and max-amount pairs. The caller makes
 * an instance, calls WS602GetFmsAmount, and then reads strWSErrTitle and strWSErrMsg on that same
 * instance to see whether the call failed. The returned elements are new instances whose error
 * fields stay null.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

public class CFmsAmount {
    public String takeDate;
    public String maxAmount;

    public String strWSErrTitle;            //若回覆訊息非成功，則會出現此錯誤訊息
    public String strWSErrMsg;              //若回覆訊息非成功，則會出現此錯誤內容


    /***************************************************************************************************************************************************************************
     * 602 WS602GetFmsAmount (團膳客製化API)
     ***************************************************************************************************************************************************************************/
    public CFmsAmount[] WS602GetFmsAmount(String hospitalID, String patID, String odrCode, String takeDate) {
        // Only the message is cleared here, so strWSErrTitle can still hold a title from an
        // earlier call on this instance; strWSErrMsg is the field that reflects this call.
        strWSErrMsg = "";
        String sEndURL = CMyHttpPost.getFmsURL() + "/GetFmsAmount";
        // authKey is computed over the four raw values joined in the same order they are sent, so
        // reordering or adding a parameter changes the key.
        String sEndData = "hospitalID=" + hospitalID + "&patNo=" + patID + "&odrCode=" + odrCode + "&takeDate=" + takeDate + "&authKey=" + CMD5.getAuthKey2(hospitalID + patID + odrCode + takeDate);

        Log.d("WS602", sEndURL);
        // Starts empty so the non-success and exception paths return a zero-length array rather
        // than null.
        CFmsAmount[] FmsAmounts = new CFmsAmount[0];
        String PostData = CMyHttpPost.httpConnectionPost(sEndURL, sEndData);
        Log.d("WS", PostData);
        try {
            JSONObject JSONData = new JSONObject(PostData);

            Log.v("isSuccess", JSONData.getString("isSuccess"));
            // Any isSuccess value other than exactly "Y" counts as failure.
            if (JSONData.getString("isSuccess").equals("Y")) {
                String sResultData = JSONData.getString("resultList");
                Log.d("resultList", sResultData);

                // resultList is read as a string and parsed again; this works whether the server
                // sends it as a real array or as JSON text inside a string.
                JSONArray JSONDataList = new JSONArray(sResultData);
                // The array is sized before the loop, so if item two of three lacks maxAmount the
                // catch runs and the caller gets a length-3 array holding one record and two
                // nulls.
                FmsAmounts = new CFmsAmount[JSONDataList.length()];
                for (int i = 0; i < JSONDataList.length(); i++) {
                    JSONObject JSONItem = JSONDataList.getJSONObject(i);

                    CFmsAmount FmsAmount = new CFmsAmount();
                    FmsAmount.takeDate = JSONItem.getString("takeDate");
                    FmsAmount.maxAmount = JSONItem.getString("maxAmount");
                    FmsAmounts[i] = FmsAmount;
                }

            } else {
                strWSErrTitle = "錯誤";
                strWSErrMsg = JSONData.getString("message");
                // The two anonymous objects exist only to get the class and method names for the
                // log text.
                Log.d("-- End(02) --", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
            }
        } catch (Exception e) {
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試\n\n" + e.getMessage();
        }
        return FmsAmounts;
    }

}
