/*
 * Client for a medication service: three JSON lookups over HTTPS GET (an account login check, a
 * drug search list and a single drug's detail) and one SOAP call that returns a patient's
 * medicine-bag records. The JSON methods share one path: build a URL with URL-encoded query
 * values, fetch it through getRequestResult, parse the body with org.json and copy fields into
 * result objects. Each lookup first clears the shared error fields and reports the failures it
 * catches through them instead of throwing, so callers read strErrorID, strErrMsg or strNextSee
 * after the call returns. trustEveryone is static and replaces the process-wide default socket
 * factory for HTTPS connections opened later.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyConnection;
import tw.com.valrolin.tpech.MyHttpsTransportSE;

public class CMedWebService {
    /**
     * Pairs the fetch outcome with the raw response body; strReturn stays null when isSuccess is
     * false, because getRequestResult returns before setting it.
     */
    public class CRequestResult {//網路請求結果
        public boolean isSuccess;
        public String strReturn;
    }

    /**
     * Every occurrence of this text is removed from each SOAP property value read in
     * getMedicineInfo, so a value equal to it becomes an empty string.
     */
    private static String strEmpty = "anyType{}";

    /**
     * Short codes set here: error1 when URL encoding fails, Err05 when the service status is not
     * success, and Err07 when the reply cannot be parsed; getMedicineInfo clears it and then
     * reports through strErrMsg only.
     */
    public String strErrorID = "";//錯誤代碼
    public String strErrMsg = "";//錯誤訊息
    /**
     * Filled only by getMedicineInfo, and only when the service result is "1".
     */
    public String strNextSee = "";//下次就醫日期

    private String sURL = "http://booking.medcenter.example/MED_APP2/";

    /**
     * Returns true only when the reply's ADCheck field reads exactly "true". A failed fetch or a
     * rejected login both return false with strErrorID empty; only a reply that cannot be parsed,
     * or that lacks ADCheck, sets Err07.
     */
    public boolean doMedProLogin(Context context,String str帳號 ,String str密碼) {
        strErrorID = "";
        strErrMsg = "";
        String wsURL = "";
        try {
            // Both values are URL-encoded so characters such as & or spaces cannot split the
            // query; for example a password "a&b" is sent as "a%26b".
            wsURL = "https://services.medcenter.example/WebServiceTransform/Utility/ADLogin?username=" + URLEncoder.encode(str帳號, "UTF-8") +"&password=" + URLEncoder.encode(str密碼, "UTF-8");
        }catch (UnsupportedEncodingException e) {
            strErrorID ="error1";
            strErrMsg = "連線過程發生錯誤\n請稍後再試";
            Log.v("getMedInfoList", "error1");
            e.printStackTrace();
            return false;
        }
        CRequestResult requestResult = getRequestResult(context, wsURL);
        if(!requestResult.isSuccess) {
            return false;
        }
        try {
            String returnJson=requestResult.strReturn;
            JSONObject json = new JSONObject(returnJson);
            // getString throws when ADCheck is absent, which sends control to the Err07 handler
            // before the comparison runs.
            Log.v("ADCheck", json.getString("ADCheck"));
            if(json.getString("ADCheck").equals("true")){
                    Log.v("ADCheck", "OK");
                    return true;
            }else{
                Log.v("ADCheck", "Fail");
                return false;
            }
        } catch (Exception e) {
            strErrorID ="Err07";
            e.printStackTrace();
            Log.v("Error", requestResult.strReturn);
        }
        return false;
    }

    /**
     * Always returns a CMedInfoDetail, never null; on any failure it comes back empty or partly
     * filled and strErrorID tells the caller which case occurred.
     */
    public CMedInfoDetail getMedInfoListPro(Context context, String medId,String showAll) {
        CMedInfoDetail rCMedInfoDetail = new CMedInfoDetail();
        strErrorID = "";
        strErrMsg = "";
        String wsURL = "";
        try {
            // showAll must not be null, since equals is called on it and this try only handles
            // encoding errors; only the exact value "Y" adds data=full to the request.
            if(showAll.equals("Y")){
                wsURL = "https://services.medcenter.example/WebServiceTransform/ESMC/Detail?odr_code=" + URLEncoder.encode(medId, "UTF-8") +"&data=full";
            }else{
                wsURL = "https://services.medcenter.example/WebServiceTransform/ESMC/Detail?odr_code=" + URLEncoder.encode(medId, "UTF-8");
            }
            Log.d("URL",wsURL);
        }catch (UnsupportedEncodingException e) {
            strErrorID ="error1";
            strErrMsg = "連線過程發生錯誤\n請稍後再試";
            Log.v("getMedInfoList", "error1");
            e.printStackTrace();
            return rCMedInfoDetail;
        }
        Log.v("藥品查詢", wsURL);
        CRequestResult requestResult = getRequestResult(context, wsURL);
        if(!requestResult.isSuccess) {
            return rCMedInfoDetail;
        }
        try {
            String returnJson=requestResult.strReturn;
            JSONObject json = new JSONObject(returnJson);
            // Any status other than success leaves every field at its default and sets Err05.
            if ( json.getString("status").equals("success")) {
                String esmc1 =json.getString("esmc");
                // The esmc value is read as text and parsed again as its own JSON object.
                JSONObject  esmc = new JSONObject(esmc1);

                // These five keys are required: a missing one throws into the Err07 handler, and
                // fields copied before it stay set in the returned object.
                rCMedInfoDetail.odr_code=esmc.getString("odr_code");
                rCMedInfoDetail.textinfo_01=esmc.getString("textinfo_01");
                rCMedInfoDetail.textinfo_02=esmc.getString("textinfo_02");
                rCMedInfoDetail.textinfo_03=esmc.getString("textinfo_03");
                rCMedInfoDetail.textinfo_07=esmc.getString("textinfo_07");
                if(esmc.has("textinfo_10"))
                {rCMedInfoDetail.textinfo_10=esmc.getString("textinfo_10");}
                else
                { rCMedInfoDetail.textinfo_10="";}
                // Optional text fields fall back to an empty string, so callers never have to
                // check for a missing key.
                rCMedInfoDetail.textinfo_04=(esmc.has("textinfo_04")) ? esmc.getString("textinfo_04"):"";
                rCMedInfoDetail.textinfo_05=(esmc.has("textinfo_05")) ? esmc.getString("textinfo_05"):"";
                rCMedInfoDetail.textinfo_06=(esmc.has("textinfo_06")) ? esmc.getString("textinfo_06"):"";
                rCMedInfoDetail.textinfo_08=(esmc.has("textinfo_08")) ? esmc.getString("textinfo_08"):"";
                rCMedInfoDetail.textinfo_09=(esmc.has("textinfo_09")) ? esmc.getString("textinfo_09"):"";
                rCMedInfoDetail.textinfo_11=(esmc.has("textinfo_11")) ? esmc.getString("textinfo_11"):"";
                rCMedInfoDetail.textinfo_12=(esmc.has("textinfo_12")) ? esmc.getString("textinfo_12"):"";
                rCMedInfoDetail.textinfo_13=(esmc.has("textinfo_13")) ? esmc.getString("textinfo_13"):"";
                rCMedInfoDetail.textinfo_14=(esmc.has("textinfo_14")) ? esmc.getString("textinfo_14"):"";
                rCMedInfoDetail.textinfo_15=(esmc.has("textinfo_15")) ? esmc.getString("textinfo_15"):"";
                rCMedInfoDetail.textinfo_16=(esmc.has("textinfo_16")) ? esmc.getString("textinfo_16"):"";
                rCMedInfoDetail.textinfo_17=(esmc.has("textinfo_17")) ? esmc.getString("textinfo_17"):"";
                rCMedInfoDetail.textinfo_18=(esmc.has("textinfo_18")) ? esmc.getString("textinfo_18"):"";
                rCMedInfoDetail.textinfo_19=(esmc.has("textinfo_19")) ? esmc.getString("textinfo_19"):"";
                rCMedInfoDetail.textinfo_20=(esmc.has("textinfo_20")) ? esmc.getString("textinfo_20"):"";
                rCMedInfoDetail.textinfo_21=(esmc.has("textinfo_21")) ? esmc.getString("textinfo_21"):"";
                rCMedInfoDetail.textinfo_22=(esmc.has("textinfo_22")) ? esmc.getString("textinfo_22"):"";
                rCMedInfoDetail.textinfo_23=(esmc.has("textinfo_23")) ? esmc.getString("textinfo_23"):"";
                rCMedInfoDetail.textinfo_24=(esmc.has("textinfo_24")) ? esmc.getString("textinfo_24"):"";
                rCMedInfoDetail.textinfo_25=(esmc.has("textinfo_25")) ? esmc.getString("textinfo_25"):"";
                rCMedInfoDetail.textinfo_26=(esmc.has("textinfo_26")) ? esmc.getString("textinfo_26"):"";
                rCMedInfoDetail.textinfo_27=(esmc.has("textinfo_27")) ? esmc.getString("textinfo_27"):"";
                rCMedInfoDetail.textinfo_28=(esmc.has("textinfo_28")) ? esmc.getString("textinfo_28"):"";
                rCMedInfoDetail.textinfo_29=(esmc.has("textinfo_29")) ? esmc.getString("textinfo_29"):"";

                //衛教單張url
                JSONArray  ESMC_Health_Education_Pamphlets1;
                // The three arrays below must be present as keys, or parsing ends with Err07, but
                // they may be empty; only their first element is read.
                String ESMC_Health_Education_Pamphlets = esmc.getString("ESMC_Health_Education_Pamphlets");
                // Reset before parsing so an empty array leaves an empty URL rather than the
                // previous value.
                rCMedInfoDetail.hep_url="";
                ESMC_Health_Education_Pamphlets1=new JSONArray(ESMC_Health_Education_Pamphlets);
                if(ESMC_Health_Education_Pamphlets1.length()>0)
                {
                    JSONObject c = ESMC_Health_Education_Pamphlets1.getJSONObject(0);
                    rCMedInfoDetail.hep_url = (c.has("hep_url")) ? c.getString("hep_url"):"";
                }

                //動畫來源
                JSONArray  ESMC_Move_Url1;
                String ESMC_Move_Url = esmc.getString("ESMC_Move_Url");
                ESMC_Move_Url1=new JSONArray(ESMC_Move_Url);
                rCMedInfoDetail.move_url="";
                if(ESMC_Move_Url1.length()>0)
                {
                    JSONObject c = ESMC_Move_Url1.getJSONObject(0);
                    rCMedInfoDetail.move_url = (c.has("move_url")) ? c.getString("move_url"):"";
                }

                //ATC 分類名稱
                JSONArray  ESMC_ATC1;
                String ESMC_ATC = esmc.getString("ESMC_ATC");
                ESMC_ATC1=new JSONArray(ESMC_ATC);
                rCMedInfoDetail.ATC_NAME="";
                if(ESMC_ATC1.length()>0)
                {
                    JSONObject c = ESMC_ATC1.getJSONObject(0);
                    rCMedInfoDetail.ATC_NAME = (c.has("ATC_NAME")) ? c.getString("ATC_NAME"):"";
                }

                //可領用情況

                rCMedInfoDetail.ESMC_ODR_STATUS="";
                // The availability list is optional; without it ESMC_ODR_STATUS keeps the empty
                // string set just above.
                if(esmc.has("ESMC_ODR_STATUS"))
                {
                    Log.d("ESMC_ODR_STATUS", esmc.getString("ESMC_ODR_STATUS"));
                    JSONArray ESMC_ODR_STATUS1;
                    String ESMC_ODR_STATUS = esmc.getString("ESMC_ODR_STATUS");//能領用情況
                    ESMC_ODR_STATUS1 = new JSONArray(ESMC_ODR_STATUS);
                    String szODR_STATUS = "";

                    // Builds one text line per array entry and joins the lines with newlines;
                    // every entry yields at least "() ", so the separator goes before each entry
                    // after the first.
                    for (int i = 0; i < ESMC_ODR_STATUS1.length(); i++) {
                        JSONObject c = ESMC_ODR_STATUS1.getJSONObject(i);
                        if(!szODR_STATUS.equals(""))
                            szODR_STATUS += "\n";

                        String szLocate = (c.has("locate")) ? c.getString("locate"):"";

                        // Two-letter location codes are turned into display names; an unknown code
                        // is kept as its raw text and a missing one becomes empty.
                        if(szLocate.equals("ZX"))
                            szLocate = "中興";
                        else if(szLocate.equals("HP"))
                            szLocate = "和平";
                        else if(szLocate.equals("FU"))
                            szLocate = "婦幼";
                        else if(szLocate.equals("RA"))
                            szLocate = "仁愛";
                        else if(szLocate.equals("TC"))
                            szLocate = "松德";
                        else if(szLocate.equals("YM"))
                            szLocate = "陽明";
                        else if(szLocate.equals("CS"))
                            szLocate = "忠孝";
                        else if(szLocate.equals("MB"))
                            szLocate = "林森";
                        else if(szLocate.equals("CY"))
                            szLocate = "中醫";
                        else if(szLocate.equals("SP"))
                            szLocate = "昆明";

                        String szStauts_SW = (c.has("ODR_STATUS_SW")) ? c.getString("ODR_STATUS_SW"):"";

                        // Status codes X, 0, 1 and 2 are turned into display text; any other value
                        // is shown as it was received.
                        if(szStauts_SW.equals("X"))
                            szStauts_SW = "已派送，等待啟用";
                        else if(szStauts_SW.equals("0"))
                            szStauts_SW = "正常";
                        else if(szStauts_SW.equals("1"))
                            szStauts_SW = "缺料";
                        else if(szStauts_SW.equals("2"))
                            szStauts_SW = "停用";

                        // For example {"locate":"ZX","ODR_STATUS_SW":"0","sync_date":"D1"} adds
                        // the line "中興(正常) D1".
                        szODR_STATUS += szLocate+
                                "("+szStauts_SW+") "+
                                ((c.has("sync_date")) ? c.getString("sync_date"):"");
                    }
                    rCMedInfoDetail.ESMC_ODR_STATUS=szODR_STATUS;
                }
            }else{
                strErrorID ="Err05";
            }
        } catch (Exception e) {
            strErrorID ="Err07";
            e.printStackTrace();
            Log.v("Error", requestResult.strReturn);
        }
        return rCMedInfoDetail;
    }

    /**
     * Returns an empty array when encoding or fetching fails, or when status is not success.
     */
    public CMedInfo[] getMedInfoList(Context context, String medId) {//藥品查詢
        CMedInfo[] rtnMedInfo = new CMedInfo[0];
        strErrorID = "";
        strErrMsg = "";
        String wsURL = "";
        try {
            // The character class accepts letters, digits, "|" and "."; such input, including the
            // empty string, searches by textinfo_01, while anything else (for example Chinese text
            // or spaces) searches by textinfo_02.
            if( medId.matches("[a-zA-Z0-9|\\.]*")){
                // Asks for the first page of up to 1000 rows; later pages are never requested.
                wsURL = "https://services.medcenter.example/WebServiceTransform/ESMC/PageList?textinfo_01=" + URLEncoder.encode(medId, "UTF-8") +"&page_index=1&page_size=1000";
            }else{
                wsURL = "https://services.medcenter.example/WebServiceTransform/ESMC/PageList?textinfo_02=" + URLEncoder.encode(medId, "UTF-8") +"&page_index=1&page_size=1000";
            }
        }catch (UnsupportedEncodingException e) {
            strErrorID ="error1";
            Log.v("getMedInfoList", "error1");
            e.printStackTrace();
            return rtnMedInfo;
        }
        Log.v("藥品查詢", wsURL);
        CRequestResult requestResult = getRequestResult(context, wsURL);
        if(!requestResult.isSuccess) {
            return rtnMedInfo;
        }
        try {
            String returnJson=requestResult.strReturn;
            JSONObject json = new JSONObject(returnJson);
            if ( json.getString("status").equals("success")) {
               JSONArray  rows = new JSONArray(json.getString("rows"));
                // The array is sized before the rows are read, so if a row fails to parse the
                // returned array keeps null slots from that row onward.
                rtnMedInfo = new CMedInfo[rows.length()];
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject c = rows.getJSONObject(i);
                    CMedInfo cMedInfo = new CMedInfo();
                    // Six keys are required per row; a missing one ends the loop through the Err07
                    // handler.
                    cMedInfo.odr_code=c.getString("odr_code");
                    cMedInfo.textinfo_01=c.getString("textinfo_01");
                    cMedInfo.textinfo_02=c.getString("textinfo_02");
                    cMedInfo.textinfo_03=c.getString("textinfo_03");
                    cMedInfo.textinfo_07=c.getString("textinfo_07");
                    cMedInfo.textinfo_10=c.getString("textinfo_10");
                    c.has("ATC");
                    // ATC is optional and defaults to an empty string.
                    cMedInfo.ATC = (c.has("ATC")) ? c.getString("ATC") : "";

                    Log.v("textinfo_01", cMedInfo.textinfo_01);
                    rtnMedInfo[i] = cMedInfo;
                }
            }else{
                strErrorID ="Err05";
            }


        } catch (Exception e) {
            strErrorID ="Err07";
            e.printStackTrace();
            Log.v("Error", requestResult.strReturn);
        }
        return rtnMedInfo;
    }

    /**
     * Sends the patient and bag details to a SOAP service and maps each returned table row to a
     * CMedNotiH. On any result other than "1", or on an exception, it returns an empty or partly
     * filled array and explains the outcome in strErrMsg.
     */
    public CMedNotiH[] getMedicineInfo(Context context, String strPatID, String strBirthDay, String strRegDate, String strHosptialCode, String strBarCode) {
        CMedNotiH[] rtnMedNotiHs = new CMedNotiH[0];
        strErrorID = "";
        strErrMsg = "";
        strNextSee = "";
        String WebServiceName = "WS13_PHA_Auth";
        // Create request
        SoapObject request = new SoapObject("http://tempuri.org/", WebServiceName);
        // Create  envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Marks the envelope for a .NET service so ksoap2 serializes the parameters the way such a
        // service expects.
        envelope.dotNet = true;
        // Request parameters
        request.addProperty("strPatId", strPatID);
        request.addProperty("strBirthday", strBirthDay);
        request.addProperty("strRegDate", strRegDate);
        request.addProperty("strHospId", strHosptialCode);
        request.addProperty("strBarCodeContent", strBarCode);

        // Sends an empty DataSet, a schema with no tables and an empty diffgram, as the ds
        // parameter; the filled dataset is read back from the reply below.
        String strXMLString = "<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\" /></xs:complexType></xs:element></xs:schema><diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\" />";
        request.addProperty("ds", strXMLString);
        // Sent empty; the reply's strLongDate becomes strNextSee.
        request.addProperty("strLongDate", "");
        // Patient ID and birthday are used for verification, so they are not logged
        Log.v("Param", "[***][***]["+strRegDate+"]["+strHosptialCode+"]["+strBarCode+"]");
        // Set output SOAP object
        envelope.setOutputSoapObject(request);
        try {
            MyHttpsTransportSE ht =new MyHttpsTransportSE( context,"regapp", "booking.medcenter.example",443,"/MED_APP2/Medapp.asmx",15000);

            // The SOAP action is the service namespace followed by the method name and must match
            // the service's WS13_PHA_Auth operation.
            ht.call("http://tempuri.org/WS13_PHA_Auth", envelope);
            // Get the response
            SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
            // The result code is read as text and compared as a string against the codes listed
            // below.
            String strMedNotiResult = resultsRequestSOAP
                    .getPrimitivePropertyAsString("WS13_PHA_AuthResult");

            Log.v("resultsRequestSOAP",resultsRequestSOAP.toString());
            Log.v("WS13_AuthResult", strMedNotiResult);
            //0 無資料-1 以身分證+生日驗證不正確
            //-2 連線錯誤-3 查詢藥袋資料錯誤    -4 驗證成功但無藥物資料
            if(strMedNotiResult.equals("1")){
                strNextSee = resultsRequestSOAP.getPrimitivePropertyAsString("strLongDate");
                Log.v("strNextSee", strNextSee);
                // Walks the reply to the rows: the body's second property is the returned dataset,
                // its second property is the diffgram, and the diffgram's first property holds one
                // child per medicine.
                SoapObject resultsRequestDsSOAP = (SoapObject) resultsRequestSOAP
                        .getProperty(1);
                SoapObject resultsDiffgram = (SoapObject) resultsRequestDsSOAP.getProperty(1);
                SoapObject resultsNewDataSet = (SoapObject) resultsDiffgram.getProperty(0);
                //每一個table就是一筆藥物資料

                rtnMedNotiHs = new CMedNotiH[resultsNewDataSet.getPropertyCount()];

                // The array is sized to the child count, so an exception partway through returns
                // it with null slots after the last row copied.
                for (int i = 0; i < resultsNewDataSet.getPropertyCount(); i++) {
                    SoapObject resultsSoapChild = (SoapObject) resultsNewDataSet.getProperty(i);
                    //資料搬移藥物資訊
                    Log.v("soapChildData", resultsSoapChild.toString());
                    CMedNotiH cMedNotiH = new CMedNotiH();
                    // Fields without a hasProperty check are read unconditionally; any failure
                    // while reading one ends in the generic handler below.
                    cMedNotiH.MEDICINEID = resultsSoapChild.getProperty("medicineID").toString().replace(strEmpty, "");
                    cMedNotiH.PRODUCTNAME = resultsSoapChild.getProperty("productName").toString().replace(strEmpty, "");
                    cMedNotiH.SCIENTIFICNAME = resultsSoapChild.getProperty("scientificName").toString().replace(strEmpty, "");
                    cMedNotiH.MEDICINENAME = resultsSoapChild.getProperty("medicineName").toString().replace(strEmpty, "");
                    cMedNotiH.DOSE = resultsSoapChild.getProperty("dose").toString().replace(strEmpty, "");//dose = 單次劑量
                    cMedNotiH.FREQUENCY = resultsSoapChild.getProperty("frequency").toString().replace(strEmpty, "");//frequency = 使用頻率
                    cMedNotiH.FREQUENCYNAME = resultsSoapChild.getProperty("frequencyname").toString().replace(strEmpty, "");//frequencyname = 使用頻率中文
                    cMedNotiH.GRINDMARK = resultsSoapChild.getProperty("grindmark").toString().replace(strEmpty, "");//grindmark = 壓碎註記
                    // grindqty is optional and becomes an empty string when the row lacks it.
                    cMedNotiH.GRINDQTY = resultsSoapChild.hasProperty("grindqty") ? resultsSoapChild.getProperty("grindqty").toString().replace(strEmpty, "") : "";//grindqty = 壓碎劑量
                    cMedNotiH.PERIODTIMES = resultsSoapChild.getProperty("periodtimes").toString().replace(strEmpty, "");//periodtimes = 服藥次數
                    cMedNotiH.PERIODHOUR = resultsSoapChild.getProperty("periodhour").toString().replace(strEmpty, "");//periodhour = 服藥時數
                    cMedNotiH.PERIODDAY = resultsSoapChild.getProperty("periodday").toString().replace(strEmpty, "");//periodday = 服藥天數
                    cMedNotiH.DATESTART = resultsSoapChild.getProperty("startDate").toString().replace(strEmpty, "");//startDate = 領藥日期
                    cMedNotiH.DATEEND = resultsSoapChild.getProperty("endDate").toString().replace(strEmpty, "");//endDate = 結束日期
                    // Joins patNumber and idNumber with no separator; for example "A1" and "B2"
                    // give "A1B2".
                    cMedNotiH.NO_BAG = resultsSoapChild.getProperty("patNumber").toString().replace(strEmpty, "")+ resultsSoapChild.getProperty("idNumber").toString().replace(strEmpty, "");//內容物 patNumber,idNumber,
                    // Always empty here; the reminder times from alertTime go into dosList
                    // instead.
                    cMedNotiH.ALERTTIME = "";
                    cMedNotiH.MEMO = resultsSoapChild.getProperty("memo").toString().replace(strEmpty, "");//memo = 備註
                    cMedNotiH.ISSELFBUY = resultsSoapChild.getProperty("isselfbuy").toString().replace(strEmpty, "");//isselfbuy = 是否自費
                    cMedNotiH.CONTENTURL= resultsSoapChild.getProperty("contentUrl").toString().replace(strEmpty, "");
                    cMedNotiH.VIDEOURL= resultsSoapChild.getProperty("videoUrl").toString().replace(strEmpty, "");
                    cMedNotiH.dosList = resultsSoapChild.hasProperty("alertTime") ? resultsSoapChild.getProperty("alertTime").toString().replace(strEmpty, "") : "";//alertTime = 服藥時間提醒
                    Log.d("doseList",cMedNotiH.dosList);

                    rtnMedNotiHs[i] = cMedNotiH;
                }
            }else if(strMedNotiResult.equals("0")) {
                Log.v("0", "無資料");
                strErrMsg = "無資料";
            }else if(strMedNotiResult.equals("-1")) {
                strErrMsg = "以身分證+生日驗證不正確";
            }else if(strMedNotiResult.equals("-2")) {
                strErrMsg = "連線錯誤";
            }else if(strMedNotiResult.equals("-3")) {
                strErrMsg = "查詢藥袋資料錯誤";
            }else if(strMedNotiResult.equals("-4")) {
                strErrMsg = "驗證成功但無藥物資料";
            }else{
                // An unknown result code ends with "~~", while the generic exception handler below
                // uses a single "~", so the two cases can be told apart.
                strErrMsg = "系統忙碌中\n請稍後再試~~";
            }

        } catch(SocketTimeoutException e) {
            Log.v("Error", "Err01");
            strErrMsg = "連線逾時\n請稍後再試";
        } catch (Exception e) {
            Log.v("Error", "Err02");
            strErrMsg = "系統忙碌中\n請稍後再試~";
            e.printStackTrace();
        }
        // Empty unless the result was "1", possibly with null slots as noted above.
        return rtnMedNotiHs;
    }


    //*****************************************************************
    // Getting response from url
    //*****************************************************************
    private CRequestResult getRequestResult(Context context, String url) {
        // Fetches the URL with GET through MyConnection and wraps the outcome; it never throws to
        // its callers.
        CRequestResult requestResult = new CRequestResult();
        HttpsURLConnection conn;
        try {
            conn = MyConnection.getJsonHttpsURLConnection(context, "websrv01", url, "GET", null);
        } catch (Exception e) {
            requestResult.isSuccess = false;
            return requestResult;
        }

        // Set before the body is read, so isSuccess reflects only whether a connection object was
        // obtained.
        requestResult.isSuccess = true;
        requestResult.strReturn = MyConnection.getHttpsGetResponse(conn);
        return requestResult;
    }

    //將Inputstream轉換為String的function
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {

        // Reads with the platform default charset; readLine strips line terminators, so lines are
        // joined with no separator, and "a\nb" becomes "ab".
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        // Closes the stream passed in, so the caller must not read from it afterwards.
        inputStream.close();
        return result;

    }

    // Sets a TLSv1.2 default socket factory that uses the system trust store
    public static void trustEveryone() {
        try
        {
            // Builds a context that negotiates TLSv1.2; if that protocol is unavailable, the
            // exception is only printed and the previous default factory stays in place.
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make the context use the platform's default key store
            // and trust store.
            context.init(null, null, new SecureRandom());
            // Changes the default for every HttpsURLConnection created afterwards in the process,
            // not only the ones this class opens.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
