/*
 * Serializable holder for one orderable food item: its code, name, unit, dates and stock figures
 * as strings, plus the locally chosen portions in OrdAmount and OrdMaxAmount, which both start at
 * zero.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import java.io.Serializable;

public class CFmsInfoItemData implements Serializable {
    public String odrCode;
    public String odrName;
    public String amount;           //剩餘份數
    public String maxAmount;        //單日最大可用份數
    public String unit;
    public String takeDate;
    public String endDate;
    public int OrdAmount = 0;       //點餐份數
    public int OrdMaxAmount = 0;    //點餐最大可用份數
    public String opAmountFlag;       //是否可用份數
    public String opTakeDateFlag;   //是否可用日期
    public String OrdtakeDate;      //點餐領取日期
}
