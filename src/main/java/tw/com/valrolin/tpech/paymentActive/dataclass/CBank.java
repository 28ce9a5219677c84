/*
 * Bank result record; bankFee starts as "0" rather than null, while the other fields start null.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

public class CBank {
	public String isSuccess;
	public String errorMessage;
	public String bankNo;
	public String bankNa;
	public String bankFee = "0";
}
