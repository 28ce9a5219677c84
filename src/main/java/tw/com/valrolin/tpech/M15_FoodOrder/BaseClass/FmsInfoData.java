/*
 * Fetches a patient's orderable items from GetFmsInfo, posting hospital, patient ID and birthday
 * with an authKey hashed from them. It fills a new FmsInfoData with the patient number and one
 * CFmsInfoItemData per returned item. While copying items it fills in defaults: a blank amount
 * becomes "0", and OrdMaxAmount is the parsed maxAmount, or 1 when maxAmount is blank or
 * opAmountFlag is "N". Errors are written to the instance the method is called on, not to the
 * returned object, so callers must read them there.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

/**
 * 存放Web Event回傳的資料
 * WS106 取得FMS醫囑資訊
 */
public class FmsInfoData  implements Serializable {
    public String patNo;
    /**
     * Stays null until every item of the reply has been parsed.
     */
    public CFmsInfoItemData[] dataList;

    public String strWSErrTitle;
    public String strWSErrMsg;

    public FmsInfoData WS106GetFmsInfo(String hospitalID , String patId , String birthday) {
        // strWSErrTitle is not reset here, so it keeps the title from an earlier failure.
        strWSErrMsg = "";

        String strURL = CMyHttpPost.getFmsURL()+ "/GetFmsInfo";

        String strPostData = "hospitalID=" + hospitalID +
                "&patId=" + patId +
                "&birthday=" + birthday +
                "&authKey=" + CMD5.getAuthKey2(hospitalID + patId + birthday);

        Log.d("WS106" , strURL);
        // Post data
        String strWebServiceData = CMyHttpPost.httpConnectionPost(strURL, strPostData);
        Log.d("WS106" , "response received");

        // The returned object is never null; on failure its patNo and dataList may be unset.
        FmsInfoData aryTemp = new FmsInfoData();

        try {

            JSONObject jsonData = new JSONObject(strWebServiceData);

            String strIsSuccess = jsonData.getString("isSuccess");
            Log.v("isSuccess" , strIsSuccess );

            if (strIsSuccess.equals("Y")) {

                // Only the first result is used
                String strListData = jsonData.getString("resultList");
                JSONArray jsonListData = new JSONArray(strListData);
                int nIndex = 0 ;
                // An empty resultList makes getJSONObject(0) throw, which is reported as a system
                // error.
                JSONObject jsonObject = jsonListData.getJSONObject(nIndex);

                aryTemp.patNo = jsonObject.getString("patNo");

                // dataList is read as a string and parsed again as its own JSON array.
                String strListDataTemp = jsonObject.getString("dataList");
                JSONArray jsonListDataTemp = new JSONArray(strListDataTemp);

                CFmsInfoItemData[] aryTemp1 = new CFmsInfoItemData[jsonListDataTemp.length()];

                for (int i=0 ; i<jsonListDataTemp.length() ; i++) {
                    JSONObject jsonObjectTemp = jsonListDataTemp.getJSONObject(i);

                    CFmsInfoItemData iTemp = new CFmsInfoItemData();
                    iTemp.odrCode = jsonObjectTemp.getString("odrCode");
                    iTemp.odrName = jsonObjectTemp.getString("odrName");
                    // A blank amount is stored as "0" so later numeric use has a value.
                    if (jsonObjectTemp.getString("amount").equals("")) {
                        iTemp.amount = "0";
                    } else {
                        iTemp.amount = jsonObjectTemp.getString("amount");
                    }
                    iTemp.unit = jsonObjectTemp.getString("unit");
                    iTemp.opAmountFlag = jsonObjectTemp.getString("opAmountFlag");
                    iTemp.takeDate = jsonObjectTemp.getString("takeDate");
                    iTemp.opTakeDateFlag = jsonObjectTemp.getString("opTakeDateFlag");
                    iTemp.endDate = jsonObjectTemp.getString("endDate");
                    iTemp.maxAmount = jsonObjectTemp.getString("maxAmount");

                    // OrdtakeDate starts as a copy of the server's takeDate.
                    iTemp.OrdtakeDate = iTemp.takeDate;
                    // Example: maxAmount "3" with flag "Y" gives 3; maxAmount "3" with flag "N"
                    // gives 1; a blank maxAmount gives 1.
                    if (iTemp.maxAmount.equals("")) {
                        iTemp.OrdMaxAmount = 1;
                    } else {
                        // A non-integer maxAmount such as "2.5" throws NumberFormatException,
                        // which ends the whole parse in the catch with patNo set and dataList
                        // still null.
                        iTemp.OrdMaxAmount = Integer.valueOf(iTemp.maxAmount);
                    }
                    if (iTemp.opAmountFlag.equals("N")) {
                        iTemp.OrdMaxAmount = 1;
                    }
                    aryTemp1[i] = iTemp;

                    Log.d("odrCode" , jsonObjectTemp.getString("odrName"));

                }

                // Assigned only after the loop finishes, so a failure partway leaves dataList null
                // rather than partly filled.
                aryTemp.dataList = aryTemp1;
            }else{
                strWSErrTitle = "錯誤";
                strWSErrMsg = jsonData.getString("message");

                Log.d("-- End(02) --", new Object() {}.getClass().getName()+ "." + new Object() {}.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
            }

        } catch (Exception e) {
            // Reached for non-JSON replies, missing keys, an empty resultList or a bad maxAmount;
            // the exception message is appended after a blank line.
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試" + "\n\n" + e.getMessage();
        }

        return aryTemp;
    }
}
