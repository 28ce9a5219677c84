/*
 * Record of one receipt, holding patient, visit and receipt fields as strings plus an account
 * array of per-category amounts, as in CPayInfo; no field has a default, so unset fields stay
 * null.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

public class CReceipt {
	public String isSuccess;
	public String seqNo;
	public String payStatus;
	public String transNo;
	public String payAmt;
	public String sex;
	public String idNum;
	public String idNum_hidden;
	public String insuranceInfo;
	public String patientClass;
	public String deptName;
	public String birthday;
	public String patientName;
	public String chartNo;
	public String receiptDate;
	public String receiptTime;
	public String receiptCode;
	public String receiptNo;
	public String transTime;
	public String doctorName;
	public String opdDate;
	public String opdTimeName;
	public String clinicNo;
	public CAccount[] account;
}
