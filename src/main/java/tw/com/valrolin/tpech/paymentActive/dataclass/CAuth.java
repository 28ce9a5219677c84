/*
 * Plain result record holding a textual success flag, an error message and two identifier strings.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

public class CAuth {
	public String isSuccess;
	public String errorMessage;
	public String eqptNo;
	public String memberID;
}
