/*
 * Serializable record for one line of a payment summary, filled from the dataList entries of the
 * GetFmsPayInfo reply.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import java.io.Serializable;

public class CFmsPayInfoItemData implements Serializable {
    public String odrCode;
    public String odrName;
    public String amount;
    public String unit;
    public String takeDate;
}
