/*
 * Request body for saving form print settings. It carries the same patient identity as the read
 * request plus a PRINT_LIST of FORM_TYPE and PRINT_FLAG pairs, one per form.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CSetFormPRINTInfoRQ {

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

    /**
     * Inside this class, PRINT_LIST names the nested type where a type is expected and the field
     * in expressions, so this getter returns the field.
     */
    public List<PRINT_LIST> getPRINT_LIST() {
        return PRINT_LIST;
    }

    public void setPRINT_LIST(List<PRINT_LIST> PRINT_LIST) {
        this.PRINT_LIST = PRINT_LIST;
    }

    public String getBIRTHDAY() {
        return BIRTHDAY;
    }

    public void setBIRTHDAY(String BIRTHDAY) {
        this.BIRTHDAY = BIRTHDAY;
    }

    /**
     * Declared after the accessors; Gson maps by annotation, so field order does not affect the
     * JSON.
     */
    @SerializedName("PRINT_LIST")
    private List<PRINT_LIST> PRINT_LIST;

    // Inner Class for PRINT_LIST
    public static class PRINT_LIST {
        @SerializedName("FORM_TYPE")
        private String FORM_TYPE;

        @SerializedName("PRINT_FLAG")
        private String PRINT_FLAG;

        // Getters and Setters
        public String getFORM_TYPE() {
            return FORM_TYPE;
        }

        public void setFORM_TYPE(String FORM_TYPE) {
            this.FORM_TYPE = FORM_TYPE;
        }

        public String getPRINT_FLAG() {
            return PRINT_FLAG;
        }

        public void setPRINT_FLAG(String PRINT_FLAG) {
            this.PRINT_FLAG = PRINT_FLAG;
        }
    }
}
