/*
 * Converts the GetNRXInfo SOAP response into a GetNRXInfoResult. The top-level IsSuccess and
 * Message are read first. Each SoapObject under ResultList then becomes an APPNRXInfoClass, whose
 * own DRUGINFOLIST children become AppNRXClass entries. Every leaf field goes through getValue,
 * which turns missing, null and anyType{} values into "". Any exception inside parse is printed
 * and the partly filled result is returned, so the caller always gets an object.
 */
package tw.com.valrolin.tpech.e_prescription;

import org.ksoap2.serialization.SoapObject;

import tw.com.valrolin.tpech.e_prescription.model.APPNRXInfoClass;
import tw.com.valrolin.tpech.e_prescription.model.AppNRXClass;
import tw.com.valrolin.tpech.e_prescription.model.GetNRXInfoResult;

public class GetNRXInfoParser {
    /**
     * Entries are appended to the lists the model objects already hold, so those getters must
     * return non-null, mutable lists.
     */
    public static GetNRXInfoResult parse(SoapObject soapObject) {
        GetNRXInfoResult result = new GetNRXInfoResult();

        try {
            // 基礎欄位
            result.setIsSuccess(getValue(soapObject, "IsSuccess"));
            result.setMessage(getValue(soapObject, "Message"));

            // 解析 ResultList (SoapObject 類型)
            if (soapObject.hasProperty("ResultList")) {
                // The cast expects ResultList to be a nested SoapObject. If it is not, the
                // ClassCastException lands in the catch below and the result keeps only IsSuccess
                // and Message.
                SoapObject resultListSoap = (SoapObject) soapObject.getProperty("ResultList");
                for (int i = 0; i < resultListSoap.getPropertyCount(); i++) {
                    Object item = resultListSoap.getProperty(i);
                    // Primitive children are skipped; only nested objects become visits.
                    if (item instanceof SoapObject) {
                        SoapObject appInfo = (SoapObject) item;
                        APPNRXInfoClass appNRXInfo = parseAppInfo(appInfo);
                        result.getResultList().add(appNRXInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Has no try of its own. An exception here, such as a DRUGINFOLIST that is not an object,
     * escapes to parse's catch, which drops this visit and every later one.
     */
    private static APPNRXInfoClass parseAppInfo(SoapObject soapObject) {
        APPNRXInfoClass appInfo = new APPNRXInfoClass();

        // 基礎欄位
        appInfo.setRegDate(getValue(soapObject, "REG_DATE"));
        appInfo.setNoonCode(getValue(soapObject, "NOON_CODE"));
        appInfo.setHdeptCode(getValue(soapObject, "HDEPT_CODE"));
        appInfo.setHdeptName(getValue(soapObject, "HDEPT_NAME"));
        appInfo.setSectNo(getValue(soapObject, "SECT_NO"));
        appInfo.setDrName(getValue(soapObject, "DR_NAME"));
        appInfo.setSubdrName(getValue(soapObject, "SUBDR_NAME"));
        appInfo.setDrugNo(getValue(soapObject, "DRUG_NO"));

        // 解析 DRUGINFOLIST (SoapObject 類型)
        if (soapObject.hasProperty("DRUGINFOLIST")) {
            SoapObject drugInfoListSoap = (SoapObject) soapObject.getProperty("DRUGINFOLIST");
            for (int i = 0; i < drugInfoListSoap.getPropertyCount(); i++) {
                Object item = drugInfoListSoap.getProperty(i);
                if (item instanceof SoapObject) {
                    SoapObject drugInfo = (SoapObject) item;
                    AppNRXClass appNRX = new AppNRXClass();

                    appNRX.setNrxType(getValue(drugInfo, "NRX_TYPE"));
                    appNRX.setTakeSDate(getValue(drugInfo, "TAKE_SDATE"));
                    appNRX.setTakeEDate(getValue(drugInfo, "TAKE_EDATE"));
                    appNRX.setRxSeq(getValue(drugInfo, "RX_SEQ"));
                    appNRX.setQrCode1(getValue(drugInfo, "QR_CODE1"));
                    appNRX.setD_drug_no(getValue(drugInfo, "D_DRUG_NO"));
                    appNRX.setD_drug_sn(getValue(drugInfo, "D_DRUG_SN"));

                    appInfo.getDrugInfoList().add(appNRX);
                }
            }
        }

        return appInfo;
    }

    /**
     * Never returns null. An absent property, a null value, anyType{} or any exception while
     * reading all give "".
     */
    private static String getValue(SoapObject soapObject, String propertyName) {
        try {
            if (soapObject.hasProperty(propertyName)) {
                Object property = soapObject.getProperty(propertyName);
                if (property == null) {
                    return "";
                }
                String value = property.toString();
                // 如果返回 "anyType{}", 表示該欄位為空
                return "anyType{}".equals(value) ? "" : value;
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
