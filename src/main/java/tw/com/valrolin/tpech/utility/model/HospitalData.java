/*
 * Describes one hospital entry with its id, name, address, an outpatient string, an int image
 * value and an outpatient flag. The subHosp list holds entries of the same type, so entries can
 * nest into a tree. Every field has a getter and a setter, so the object stays mutable after it is
 * built.
 */
package tw.com.valrolin.tpech.utility.model;

import java.util.List;

public class HospitalData {
    private String hospId;
    private String hospName;
    private String hospAddress;
    private String eOutpatient;
    private int img;
    private boolean isOutpatient;
    /**
     * Child entries of the same type; stays null when the six-argument constructor is used, so
     * callers of getSubHosp must handle null as well as an empty list.
     */
    private List<HospitalData> subHosp;

    public void setSubHosp(List<HospitalData> subHosp) {
        this.subHosp = subHosp;
    }

    public List<HospitalData> getSubHosp() {
        return subHosp;
    }

    /**
     * Leaves subHosp null; use the seven-argument constructor or setSubHosp to attach children.
     */
    public HospitalData(String hospId, String hospName, String hospAddress, String eOutpatient, int img, boolean isOutpatient) {
        this.hospId = hospId;
        this.hospName = hospName;
        this.hospAddress = hospAddress;
        this.eOutpatient = eOutpatient;
        this.img = img;
        this.isOutpatient = isOutpatient;
    }


    public HospitalData(String hospId, String hospName, String hospAddress, String eOutpatient, int img, boolean isOutpatient, List<HospitalData> subHosp) {
        this.hospId = hospId;
        this.hospName = hospName;
        this.hospAddress = hospAddress;
        this.eOutpatient = eOutpatient;
        this.img = img;
        this.isOutpatient = isOutpatient;
        this.subHosp = subHosp;
    }

    /**
     * The getter and setter for this flag are named isOutpatient and setOutpatient, without the is
     * prefix on the setter.
     */
    public boolean isOutpatient() {
        return isOutpatient;
    }

    public void setOutpatient(boolean outpatient) {
        isOutpatient = outpatient;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getHospId() {
        return hospId;
    }

    public String getHospName() {
        return hospName;
    }

    public String getHospAddress() {
        return hospAddress;
    }

    /**
     * The accessor pair uses a capital E (getEOutpatient/setEOutpatient) for the field
     * eOutpatient.
     */
    public String getEOutpatient() {
        return eOutpatient;
    }

    public void setHospId(String hospId) {
        this.hospId = hospId;
    }

    public void setHospName(String hospName) {
        this.hospName = hospName;
    }

    public void setHospAddress(String hospAddress) {
        this.hospAddress = hospAddress;
    }

    public void setEOutpatient(String eOutpatient) {
        this.eOutpatient = eOutpatient;
    }
}
