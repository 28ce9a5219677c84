/*
 * Carries the lookup values that GetChronicInfo serializes with Gson into the request's JSON.
 * Fields default to empty strings rather than null.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

public class CChronicInfoParameter {

    public String  HOSP_ID  ;
    public String  PATID_TYPE  ;
    public String  PAT_ID  ;
    public String  BIRTHDAY  ;
    public String SHEET_PRINT_NO;

    public CChronicInfoParameter(){
        HOSP_ID = "";
        PATID_TYPE = "";
        PAT_ID = "";
        BIRTHDAY = "";
        SHEET_PRINT_NO ="";
    }

}
