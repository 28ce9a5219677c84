/*
 * Plain record of a payment outcome: a textual success flag, an error message, a transaction
 * number and bank return fields.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

public class CPayResult {
	public String isSuccess;
	public String errorMessage;
	public String transNo;
	public String AppSeqNo;
	public String TxnStatus;
	public String bankRc;
	public String bankMsg;
	public String receiveMedicineNo;
}
