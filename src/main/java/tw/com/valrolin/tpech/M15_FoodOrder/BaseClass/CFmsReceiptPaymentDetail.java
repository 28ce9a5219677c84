/*
 * Serializable line of a paid receipt: item name, amount, unit, and the take start and end dates,
 * all strings that default to empty.
 */
package tw.com.valrolin.tpech.M15_FoodOrder.BaseClass;

import java.io.Serializable;

public class CFmsReceiptPaymentDetail implements Serializable {
    public String odrName = "";
    public String amount = "";
    public String unit = "";
    public String takeSdate = "";
    public String takeEdate = "";
}
