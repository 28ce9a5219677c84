/*
 * Serializable bundle for one billing record: an account array of per-category amounts plus visit,
 * patient and fee fields, nearly all strings.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

import java.io.Serializable;

public class CPayInfo implements Serializable{
	
	private static final long serialVersionUID = 3964021143162003310L;
	public CAccount[] account;
	public String transNo;
	public String payAmt;
	public String drugPartAmt;
	public String helPartAmt;
	public String insuranceInfo;
	public String patientClass;
	public String deptName;
	public String regAmt;
	public String feesDate;
	public String feeeDate;
	public String sex;
	public String idNum;
	public String idNum_hidden;
	public String birthday;
	public String patientName;
	public String chartNo;
	public String billRecNo;	
	
	public String opdDate;
	public String clinicNo;
	public String opdTimeName;
	public String doctorName;
	public String receiveMedicineNo;
	/**
	 * lockYN starts as "N" and isCheck as true, while lockDecription has no default and stays null
	 * unless set.
	 */
	public String lockYN = "N";
	public String lockDecription;
	public boolean isCheck = true;
}
