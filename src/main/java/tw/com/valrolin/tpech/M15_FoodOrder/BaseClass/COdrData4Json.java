package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import java.io.Serializable;

/**
 *  存放訂單明細資料(餐點與數量)
 */
public class COdrData4Json  implements Serializable {

    /**
     * Holds only code, amount and date, with no name or flags.
     */
    public String odrCode;
    public String amount;
    public String takeDate;

}
