/*
 * Holds one chronic prescription record from the service response: visit, department and doctor
 * details, the pickup window and the booked pickup dates. Every text field starts empty, and the
 * date array stays null until GetChronicInfo fills it.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

import java.io.Serializable;

public class CChronic implements Serializable {
    public String SHEET_PRINT_NO; //	就醫序號
    public String SHEET_NO;		//處方箋號
    public String REG_DATE;		//看診日期
    public String HDEPT_CODE;	//科別代碼
    public String HDEPT_NAME;	//科別名稱
    public String DR_NAME;		//醫師姓名
    public String TAKE_SDATE;	//領藥起始日
    public String TAKE_EDATE;	//領藥結束日
    public CBookDate[] Book_dateList; //預約領藥日期

    public CChronic (){
        SHEET_PRINT_NO = "";
        SHEET_NO = "";
        REG_DATE = "";
        HDEPT_CODE = "";
        HDEPT_NAME = "";
        DR_NAME = "";
        TAKE_SDATE = "";
        TAKE_EDATE = "";
        Book_dateList = null;
    }
}
