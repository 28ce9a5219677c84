/*
 * Result record; serviceFee starts as "0", so it holds a number string before any assignment.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

public class CHospital {
	public String isSuccess;
	public String errorMessage;
	public String serviceFee = "0";
}
