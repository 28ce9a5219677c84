/*
 * Request body for the receipt call, sending a hospital id and a clinic number. The JSON keys are
 * fixed by @SerializedName rather than by the field names.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

public class CGetReceiptInfoRQ {

    @SerializedName("HOSP_ID")
    private String HOSP_ID;

    @SerializedName("CLINICNO")
    private String CLINICNO;

    // Getters and Setters
    public String getHOSP_ID() {
        return HOSP_ID;
    }

    public void setHOSP_ID(String HOSP_ID) {
        this.HOSP_ID = HOSP_ID;
    }

    public String getCLINICNO() {
        return CLINICNO;
    }

    public void setCLINICNO(String CLINICNO) {
        this.CLINICNO = CLINICNO;
    }
}
