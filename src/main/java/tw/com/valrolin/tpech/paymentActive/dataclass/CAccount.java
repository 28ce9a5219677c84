/*
 * Serializable record of three string fields; CPayInfo and CReceipt each hold an array of these.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

import java.io.Serializable;

public class CAccount implements Serializable {
	
	private static final long serialVersionUID = 5283260091025494954L;
	public String Category;
	public String PatientOwnAmt;
	public String NHIInsuranceAmt;
}
