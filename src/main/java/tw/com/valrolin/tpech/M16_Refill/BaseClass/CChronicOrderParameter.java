/*
 * Gson serialises these fields, by name, as the APP_GetChronicOrder request JSON.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

public class CChronicOrderParameter {
    public String HOSP_ID = "";
    public String PATID_TYPE = "";
    public String PAT_ID = "";
    public String BIRTHDAY = "";
    public String SHEET_PRINT_NO = "";
}
