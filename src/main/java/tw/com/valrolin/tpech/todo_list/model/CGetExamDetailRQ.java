/*
 * Request body for the exam-detail call, sending a hospital id and an exam number. @SerializedName
 * fixes the JSON keys, so renaming the Java fields does not change what is sent.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

public class CGetExamDetailRQ {

    @SerializedName("HOSP_ID")
    private String HOSP_ID;

    @SerializedName("EXAM_NO")
    private String EXAM_NO;

    public String getHOSP_ID() {
        return HOSP_ID;
    }

    public void setHOSP_ID(String HOSP_ID) {
        this.HOSP_ID = HOSP_ID;
    }

    public String getEXAM_NO() {
        return EXAM_NO;
    }

    public void setEXAM_NO(String EXAM_NO) {
        this.EXAM_NO = EXAM_NO;
    }
}
