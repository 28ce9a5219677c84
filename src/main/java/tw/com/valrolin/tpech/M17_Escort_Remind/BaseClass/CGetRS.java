/*
 * Holds the reply to a getRS request: the CBaseRS fields plus a list of LitResult records. Gson
 * fills this list from the JSON result array by matching field names exactly. Both classes are
 * Serializable, so a whole reply can be passed on or stored as one object.
 */
package tw.com.valrolin.tpech.M17_Escort_Remind.BaseClass;

import java.util.List;

public class CGetRS extends CBaseRS  implements java.io.Serializable 
{
	/**
	 * A fixed ID keeps serialized instances readable across builds for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2992885128543254625L;
	
	private	List<LitResult>	result;     // 來自後端API接口要用這名稱

	// Constructor Definition
	public	CGetRS(){	}


	// Public Function Definition

	public List<LitResult> getResult() {
		// Returns the list as Gson parsed it. It is null when the reply had no result field, so
		// callers must check before they iterate.
		return result;
	}

	public void setResult(List<LitResult> result) {
		this.result = result;
	}

	/**
	 * One record in the result array. It is Serializable so that a CGetRS holding a list of these
	 * can be serialized whole.
	 */
	public static class LitResult implements java.io.Serializable
	{
		private	static final long serialVersionUID = 7828200103938906822L;

		/**
		 * Every field is a String, so dates such as expdate, pcr_report_date and vaccine_date1,
		 * and flags such as pcr_result_flag, visit_sw and rel_sw, keep the server's raw text.
		 * Parsing or comparing them is left to the caller. Any field missing from the JSON stays
		 * null. Renaming a field breaks the match with the server's JSON key unless a
		 * serialized-name mapping is added.
		 */
		private	String	m_key;
		private	String	m_create;
		private	String	hosp_id;
		private	String	pat_id;
		private	String	pat_name;
		private	String	expdate;
		private	String	visit_id;
		private	String	phone_no;
		private	String	country;
		private	String	tocc2_1_1;
		private	String	tocc2_1_2;
		private	String	tocc2_1_3;
		private	String	tocc2_2;
		private	String	tocc2_2_6;
		private	String	tocc2_3;
		private	String	tocc2_3_6;
		private	String	tocc2_4;
		private	String	tocc2_4_3_edate;
		private	String	pcr_report_date;
		private	String	pcr_result_flag;
		private	String	address1;
		private	String	visit_sw;
		private	String	rel_sw;
		private	String	area_code;
		private	String	vaccine_date1;
		private	String	vaccine_date2;

		/**
		 * The accessors only read or replace the stored text. They do no checks, defaults or
		 * conversion, so a null that Gson left in place comes back as null.
		 */
		public String getTocc2_2_6() {
			return tocc2_2_6;
		}

		public void setTocc2_2_6(String tocc2_2_6) {
			this.tocc2_2_6 = tocc2_2_6;
		}

		public String getArea_code() {
			return area_code;
		}

		public void setArea_code(String area_code) {
			this.area_code = area_code;
		}

		public String getAddress1() {
			return address1;
		}

		public void setAddress1(String address1) {
			this.address1 = address1;
		}

		public String getTocc2_1_1() {
			return tocc2_1_1;
		}

		public void setTocc2_1_1(String tocc2_1_1) {
			this.tocc2_1_1 = tocc2_1_1;
		}

		public String getTocc2_1_2() {
			return tocc2_1_2;
		}

		public void setTocc2_1_2(String tocc2_1_2) {
			this.tocc2_1_2 = tocc2_1_2;
		}

		public String getTocc2_1_3() {
			return tocc2_1_3;
		}

		public void setTocc2_1_3(String tocc2_1_3) {
			this.tocc2_1_3 = tocc2_1_3;
		}

		public String getTocc2_2() {
			return tocc2_2;
		}

		public void setTocc2_2(String tocc2_2) {
			this.tocc2_2 = tocc2_2;
		}

		public String getTocc2_3() {
			return tocc2_3;
		}

		public void setTocc2_3(String tocc2_3) {
			this.tocc2_3 = tocc2_3;
		}

		public String getTocc2_3_6() {
			return tocc2_3_6;
		}

		public void setTocc2_3_6(String tocc2_3_6) {
			this.tocc2_3_6 = tocc2_3_6;
		}

		public String getTocc2_4() {
			return tocc2_4;
		}

		public void setTocc2_4(String tocc2_4) {
			this.tocc2_4 = tocc2_4;
		}

		public String getTocc2_4_3_edate() {
			return tocc2_4_3_edate;
		}

		public void setTocc2_4_3_edate(String tocc2_4_3_edate) {
			this.tocc2_4_3_edate = tocc2_4_3_edate;
		}

		public String getPcr_report_date() {
			return pcr_report_date;
		}

		public void setPcr_report_date(String pcr_report_date) {
			this.pcr_report_date = pcr_report_date;
		}

		public String getPcr_result_flag() {
			return pcr_result_flag;
		}

		public void setPcr_result_flag(String pcr_result_flag) {
			this.pcr_result_flag = pcr_result_flag;
		}

		public String getVaccine_date1() {
			return vaccine_date1;
		}

		public void setVaccine_date1(String vaccine_date1) {
			this.vaccine_date1 = vaccine_date1;
		}

		public String getVaccine_date2() {
			return vaccine_date2;
		}

		public void setVaccine_date2(String vaccine_date2) {
			this.vaccine_date2 = vaccine_date2;
		}

		public	String	getM_key(){	return m_key;	}
		public	void	setM_key(String strM_key){	m_key = strM_key;	}

		public	String	getM_create(){	return m_create;	}
		public	void	setM_create(String strM_create){	m_create = strM_create;	}

		public	String	getHosp_id(){	return hosp_id;	}
		public	void	setHosp_id(String strHosp_id){	hosp_id = strHosp_id;	}

		public	String	getPat_id(){	return pat_id;	}
		public	void	setPat_id(String strPat_id){	pat_id = strPat_id;	}

		public	String	getPat_name(){	return pat_name;	}
		public	void	setPat_name(String strPat_name){	pat_name = strPat_name;	}

		public	String	getExpdate(){	return expdate;	}
		public	void	setExpdate(String strExpdate){	expdate = strExpdate;	}

		public	String	getVisit_id(){	return visit_id;	}
		public	void	setVisit_id(String strVisit_id){	visit_id = strVisit_id;	}

		public	String	getPhone_no(){	return phone_no;	}
		public	void	setPhone_no(String strPhone_no){	phone_no = strPhone_no;	}

		public	String	getVisit_name(){	return visit_name;	}
		public	void	setVisit_name(String strVisit_name){	visit_name = strVisit_name;	}

		/**
		 * This field is declared after its accessors, but Gson maps declared fields wherever they
		 * appear in the class, so visit_name is filled like the others.
		 */
		private	String	visit_name;

		public	String	getVisit_sw(){	return visit_sw;	}
		public	void	setVisit_sw(String strVisit_sw){	visit_sw = strVisit_sw;	}

		public	String	getRel_sw(){	return rel_sw;	}
		public	void	setRel_sw(String strRel_sw){	rel_sw = strRel_sw;	}

		public	String	getCountry(){	return country;	}
		public	void	setCountry(String strCountry){	country = strCountry;	}

		// Constructor Definition
		public LitResult()	{	};
	}



}
