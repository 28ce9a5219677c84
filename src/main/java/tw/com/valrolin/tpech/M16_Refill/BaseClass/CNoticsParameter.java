/*
 * Gson sends HOSP_ID under this exact key as the APP_GetNotice request.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

public class CNoticsParameter {
    public String HOSP_ID = "";
}
