/*
 * Asks the FMS GetFmsPayInfo endpoint what must be paid for a set of orders given as JSON. It
 * returns one CFmsPayInfoData with the patient number, amount due, notice text and one
 * CFmsPayInfoItemData per item. Unlike the array-returning calls, a non-success reply or a parse
 * failure still returns an object, with null data fields. The error title and message are set on
 * the instance the method was called on, not on the returned object.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

public class CFmsPayInfoData implements Serializable {
    public String patNo;
    public String needToPayAmount;
    public String notice;
    public CFmsPayInfoItemData[] dataList;

    //603 WS603GetFmsPayInfo
    public String strWSErrTitle;            //若回覆訊息非成功，則會出現此錯誤訊息
    public String strWSErrMsg;              //若回覆訊息非成功，則會出現此錯誤內容

    /***************************************************************************************************************************************************************************
     * 603 WS603GetFmsPayInfo (取得付款資訊)(團膳客製化API)
     ***************************************************************************************************************************************************************************/
    public CFmsPayInfoData WS603GetFmsPayInfo(String hospitalID, String patNo, String odrDataJson) {
        strWSErrMsg = "";
        String sEndURL = CMyHttpPost.getFmsURL() + "/GetFmsPayInfo";
        Log.d("URL", sEndURL);
        // The hash covers hospitalID, patNo and the raw order JSON, in the order they are sent.
        String protectString = hospitalID + patNo + odrDataJson;
        String sEndData = "hospitalID=" + hospitalID + "&patNo=" + patNo + "&odrDataJson=" + odrDataJson + "&authKey=" + CMD5.getAuthKey2(protectString);
        Log.d("WS603", sEndURL);
        String PostData = CMyHttpPost.httpConnectionPost(sEndURL, sEndData);
        // Created before parsing, so a failure partway through returns whatever was already set;
        // for example, if notice is missing, patNo and needToPayAmount are filled but notice and
        // dataList stay null.
        CFmsPayInfoData FmsPayInfoData = new CFmsPayInfoData();
        try {
            JSONObject JSONData = new JSONObject(PostData);
            Log.v("isSuccess", JSONData.getString("isSuccess"));
            if (JSONData.getString("isSuccess").equals("Y")) {
                String sResultData = JSONData.getString("resultList");
                JSONArray JSONDataList = new JSONArray(sResultData);

                // Only the first element of resultList is read and any others are ignored; an
                // empty resultList throws here and goes to the catch.
                JSONObject JSONItem = JSONDataList.getJSONObject(0);
                FmsPayInfoData.patNo = JSONItem.getString("patNo");
                FmsPayInfoData.needToPayAmount = JSONItem.getString("needToPayAmount");
                FmsPayInfoData.notice = JSONItem.getString("notice");

                String sDetailData = JSONItem.getString("dataList");
                JSONArray JSONDetailList = new JSONArray(sDetailData);
                CFmsPayInfoItemData[] FmsPayInfoItemDatas = new CFmsPayInfoItemData[JSONDetailList.length()];
                for (int i = 0; i < JSONDetailList.length(); i++) {
                    JSONObject JSONDetailItem = JSONDetailList.getJSONObject(i);
                    CFmsPayInfoItemData FmsItem = new CFmsPayInfoItemData();
                    FmsItem.odrCode = JSONDetailItem.getString("odrCode");
                    FmsItem.odrName = JSONDetailItem.getString("odrName");
                    FmsItem.amount = JSONDetailItem.getString("amount");
                    FmsItem.unit = JSONDetailItem.getString("unit");
                    FmsItem.takeDate = JSONDetailItem.getString("takeDate");
                    FmsPayInfoItemDatas[i] = FmsItem;
                }
                // Assigned only after every item has parsed, so dataList is either null or fully
                // filled.
                FmsPayInfoData.dataList = FmsPayInfoItemDatas;

            } else {
                // These errors land on the calling instance; the returned FmsPayInfoData keeps
                // null error fields.
                strWSErrTitle = "錯誤";
                strWSErrMsg = JSONData.getString("message");
                Log.d("-- End(02) --", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
            }
        } catch (Exception e) {
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試\n\n" + e.getMessage();
        }
        return FmsPayInfoData;
    }
}
