/*
 * Fetches a patient's food-order payment history from the FMS GetFmsOrder endpoint, looked up by
 * patient id and birthday. It builds one CFmsOrderData per receipt, with that receipt's line items
 * in detailList as CFmsReceiptPaymentDetail records. The class serves as both the result record
 * and the caller: WS605GetFmsOrder is invoked on one instance, and that instance's error fields
 * report failure, while the new returned instances carry the data. The detail type is also
 * Serializable, so a whole record with its details can be serialized.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.valrolin.tpech.paymentActive.dataclass.CMD5;

public class CFmsOrderData implements Serializable {
    /**
     * The display fields default to empty strings instead of null.
     */
    public String name = "";
    public String personIdForDisplay = "";
    public String orderDate = "";
    public String receiptNo = "";
    public String payAmount = "";
    public String transNo = "";
    public String transTime = "";
    /**
     * Null until WS605GetFmsOrder fills it; a receipt whose detailList is empty gets a zero-length
     * array.
     */
    public CFmsReceiptPaymentDetail[] detailList;

    //605 WS605GetFmsOrder
    public String strWSErrTitle;            //若回覆訊息非成功，則會出現此錯誤訊息
    public String strWSErrMsg;              //若回覆訊息非成功，則會出現此錯誤內容

    /***************************************************************************************************************************************************************************
     * 605 WS605GetFmsOrder (Get臨時帳號的客戶繳費紀錄) (團膳客製化API)
     ***************************************************************************************************************************************************************************/
    public CFmsOrderData[] WS605GetFmsOrder(String hospitalID, String patId, String birthday) {
        strWSErrMsg = "";
        String sEndURL = CMyHttpPost.getFmsURL() + "/GetFmsOrder";
        // The hash covers hospitalID, patId and birthday as raw values, in the order they are
        // sent.
        String sEndData = "hospitalID=" + hospitalID + "&patId=" + patId + "&birthday=" + birthday + "&authKey=" + CMD5.getAuthKey2(hospitalID + patId + birthday);
        Log.d("WS605", sEndURL);
        // The POST runs before the try block, so an exception from httpConnectionPost is not
        // caught by this method.
        String PostData = CMyHttpPost.httpConnectionPost(sEndURL, sEndData);
        CFmsOrderData[] FmsOrderDatas = new CFmsOrderData[0];
        try {
            JSONObject JSONData = new JSONObject(PostData);
            Log.v("isSuccess", JSONData.getString("isSuccess"));
            if (JSONData.getString("isSuccess").equals("Y")) {
                //取得Json陣列-resultList內的內容
                String sResultData = JSONData.getString("resultList");
                JSONArray JSONDataList = new JSONArray(sResultData);
                // Sized up front; if parsing fails on the second of three receipts, the caller
                // gets [first, null, null].
                FmsOrderDatas = new CFmsOrderData[JSONDataList.length()];
                for (int i = 0; i < JSONDataList.length(); i++) {
                    JSONObject JSONItem = JSONDataList.getJSONObject(i);
                    CFmsOrderData FmsOrderData = new CFmsOrderData();
                    FmsOrderData.name = JSONItem.getString("name");
                    FmsOrderData.personIdForDisplay = JSONItem.getString("personIdForDisplay");
                    FmsOrderData.orderDate = JSONItem.getString("orderDate");
                    FmsOrderData.receiptNo = JSONItem.getString("receiptNo");
                    FmsOrderData.payAmount = JSONItem.getString("payAmount");
                    FmsOrderData.transNo = JSONItem.getString("transNo");
                    FmsOrderData.transTime = JSONItem.getString("transTime");
                    //交易明細
                    String sDetailData = JSONItem.getString("detailList");
                    JSONArray JSONDetailList = new JSONArray(sDetailData);
                    CFmsReceiptPaymentDetail[] FmsReceiptPaymentDetail = new CFmsReceiptPaymentDetail[JSONDetailList.length()];
                    for (int j = 0; j < JSONDetailList.length(); j++) {
                        JSONObject JSONDetailItem = JSONDetailList.getJSONObject(j);
                        CFmsReceiptPaymentDetail FmsReceiptPayment_item = new CFmsReceiptPaymentDetail();
                        FmsReceiptPayment_item.odrName = JSONDetailItem.getString("odrName");
                        FmsReceiptPayment_item.amount = JSONDetailItem.getString("amount");
                        FmsReceiptPayment_item.unit = JSONDetailItem.getString("unit");
                        FmsReceiptPayment_item.takeSdate = JSONDetailItem.getString("takeSdate");
                        FmsReceiptPayment_item.takeEdate = JSONDetailItem.getString("takeEdate");
                        FmsReceiptPaymentDetail[j] = FmsReceiptPayment_item;
                    }
                    // Set only after every detail has parsed, so any record stored in the outer
                    // array is complete.
                    FmsOrderData.detailList = FmsReceiptPaymentDetail;
                    FmsOrderDatas[i] = FmsOrderData;
                }

            } else {
                // The message comes from the server reply. If message is absent, getString throws
                // and the catch overwrites both fields with the system error text.
                strWSErrTitle = "錯誤";
                strWSErrMsg = JSONData.getString("message");
                Log.d("-- End(02) --", new Object() {
                }.getClass().getName() + "." + new Object() {
                }.getClass().getEnclosingMethod().getName() + "[" + strWSErrMsg + "]");
            }
        } catch (Exception e3) {
            strWSErrTitle = "系統錯誤\n請恰系統管理員後稍後再試";
            strWSErrMsg = "系統錯誤\n請恰系統管理員後稍後再試\n\n" + e3.getMessage();
        }
        return FmsOrderDatas;
    }
}
