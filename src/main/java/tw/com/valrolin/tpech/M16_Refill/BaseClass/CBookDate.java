/*
 * Holds one booked pickup date as text, serialized along with CChronicInfo.
 */
package tw.com.valrolin.tpech.M16_Refill.BaseClass;

import java.io.Serializable;

public class CBookDate implements Serializable {
    // 領藥日期
    public String BOOK_DATE;

     public CBookDate (){
         BOOK_DATE  = "";
     }
}
