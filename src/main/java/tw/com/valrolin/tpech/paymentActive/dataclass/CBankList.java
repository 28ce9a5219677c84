/*
 * Two public strings pairing a bank name with a bank number, with no defaults.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

public class CBankList {
	public String bankName;
	public String bankNo;
}
