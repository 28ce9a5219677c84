package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import java.io.Serializable;

/**
 *  存放HIS回傳的醫囑資料
 */
public class COdrData  implements Serializable {
    /**
     * Every field keeps the string HIS returned; nothing here parses amounts.
     */
    public String odrName;
    public String odrCode;
    public String amount;
    public String opAmountFlag;
    public String takeDate;
}
