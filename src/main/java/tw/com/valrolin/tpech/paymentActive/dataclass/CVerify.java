/*
 * Minimal result record holding a success flag and an error message, both strings.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

public class CVerify {
	public String errorMessage;
	public String isSuccess;
}
