/*
 * Serializable holder for one record's string details together with its list of AppNRXClass
 * entries, so the whole record can be put in an intent or bundle; AppNRXClass is Serializable too,
 * which the nested list needs.
 */
package tw.com.valrolin.tpech.e_prescription.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class APPNRXInfoClass implements Serializable {
    private String regDate;
    private String noonCode;
    private String hdeptCode;
    private String hdeptName;
    private String sectNo;

    private String drName;
    private String subdrName;
    private String drugNo;
    /**
     * Starts as an empty ArrayList so the getter never returns null unless the setter is given
     * null.
     */
    private List<AppNRXClass> drugInfoList = new ArrayList<>();

    public String getRegDate() {
        return regDate;
    }
    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getNoonCode() {
        return noonCode;
    }
    public void setNoonCode(String noonCode) {
        this.noonCode = noonCode;
    }

    public String getHdeptCode() {
        return hdeptCode;
    }
    public void setHdeptCode(String hdeptCode) {
        this.hdeptCode = hdeptCode;
    }

    public String getHdeptName() {
        return hdeptName;
    }
    public void setHdeptName(String hdeptName) {
        this.hdeptName = hdeptName;
    }

    public String getSectNo() {
        return sectNo;
    }
    public void setSectNo(String sectNo) {
        this.sectNo = sectNo;
    }

    public String getDrName() { return drName; }
    public void setDrName(String drName) { this.drName = drName; }

    public String getSubdrName() { return subdrName; }
    public void setSubdrName(String subdrName) { this.subdrName = subdrName; }

    public String getDrugNo() { return drugNo; }
    public void setDrugNo(String drugNo) { this.drugNo = drugNo; }

    public List<AppNRXClass> getDrugInfoList() { return drugInfoList; }
    /**
     * Stores the given list reference itself without copying, so later changes to the caller's
     * list show here.
     */
    public void setDrugInfoList(List<AppNRXClass> drugInfoList) { this.drugInfoList = drugInfoList; }

}
