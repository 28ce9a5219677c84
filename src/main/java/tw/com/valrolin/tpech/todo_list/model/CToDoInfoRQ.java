/*
 * Request body for the to-do list call. It combines the hospital id with the patient identity of
 * ID type, patient id and birthday, each sent under its annotated JSON key. Gson by default omits
 * fields left null when serializing, so an unset field is absent rather than sent as null.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

public class CToDoInfoRQ {

    @SerializedName("HOSP_ID")
    private String HOSP_ID;

    @SerializedName("ID_TYPE")
    private String ID_TYPE;

    @SerializedName("PAT_ID")
    private String PAT_ID;

    @SerializedName("BIRTHDAY")
    private String BIRTHDAY;

    // Getters and Setters
    public String getHOSP_ID() {
        return HOSP_ID;
    }

    public void setHOSP_ID(String HOSP_ID) {
        this.HOSP_ID = HOSP_ID;
    }

    public String getID_TYPE() {
        return ID_TYPE;
    }

    public void setID_TYPE(String ID_TYPE) {
        this.ID_TYPE = ID_TYPE;
    }

    public String getPAT_ID() {
        return PAT_ID;
    }

    public void setPAT_ID(String PAT_ID) {
        this.PAT_ID = PAT_ID;
    }

    public String getBIRTHDAY() {
        return BIRTHDAY;
    }

    public void setBIRTHDAY(String BIRTHDAY) {
        this.BIRTHDAY = BIRTHDAY;
    }
}
