/*
 * Request body for APP_ExeChronic; Gson emits each field under its own name, so names must match
 * the server's keys.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

public class CExeChronicParameter {

    /**
     * @HOSP_ID院所代碼
     * @MODE模式
     * @SHEET_PRINT_NO檢傷紀錄表單號
     * @BOOK_DATE可取藥的日期
     * @PHONE_NUM手機號碼
     */
    public String HOSP_ID = "";
    public String MODE = "";
    public String SHEET_PRINT_NO = "";
    public String BOOK_DATE = "";
    public String PHONE_NUM = "";
}
