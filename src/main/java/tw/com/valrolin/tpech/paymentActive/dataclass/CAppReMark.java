/*
 * Plain record of four public strings, with success kept as text rather than a boolean.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

public class CAppReMark {
	public String errorMessage;
	public String type;
	public String description;
	public String isSuccess;
}
