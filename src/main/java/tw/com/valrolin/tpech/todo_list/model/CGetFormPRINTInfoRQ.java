/*
 * Request body for reading form print info. It identifies the patient by an ID type, a patient id
 * and a birthday, all sent as strings. @SerializedName pins each JSON key to its field's own name,
 * so renaming a field leaves the wire format unchanged.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

public class CGetFormPRINTInfoRQ {

    @SerializedName("ID_TYPE")
    private String ID_TYPE;

    @SerializedName("PAT_ID")
    private String PAT_ID;

    @SerializedName("BIRTHDAY")
    private String BIRTHDAY;

    // Getters and Setters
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
