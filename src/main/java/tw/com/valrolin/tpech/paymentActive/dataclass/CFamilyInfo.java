/*
 * Serializable record of a person's identity, bank, phone and device details, all held as public
 * strings; isAuth is the only instance field with a starting value, "N".
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

import java.io.Serializable;

public class CFamilyInfo implements Serializable{

	private static final long serialVersionUID = -5483029542594916771L;
	public String memberID;
	public String idNumber;
	public String idType;
	public String name;
	public String birthday;
	public String bankNo;
	public String bankName;
	public String bankAccount;
	public String phoneNumber;
	public String eqptSerialNo;
	public String isAuth = "N";
	public String authCode;
	public String photo;
}
