/*
 * Request body for the exam-notice call, carrying only the hospital id under the JSON key HOSP_ID.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

public class CGetEXAMNoticeRQ {

    @SerializedName("HOSP_ID")
    private String HOSP_ID;

    public String getHOSP_ID() {
        return HOSP_ID;
    }

    public void setHOSP_ID(String HOSP_ID) {
        this.HOSP_ID = HOSP_ID;
    }
}
