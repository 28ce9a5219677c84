/*
 * Reply model holding two parallel lists read by Gson: PatData entries with patient number, id and
 * name, and ResultTb entries pairing an R_Code with an R_Name. Either list stays null when its key
 * is absent from the JSON, so readers must check before iterating. Both nested classes are inner
 * classes declared inside the reply.
 */
package tw.com.valrolin.tpech.todo_list.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CWS22RS {

    @SerializedName("PatData")
    private List<PatData> patData;
    @SerializedName("ResultTb")
    private List<ResultTb> resultTb;

    public List<ResultTb> getResultTb() {
        return resultTb;
    }

    public void setResultTb(List<ResultTb> resultTb) {
        this.resultTb = resultTb;
    }

    public List<PatData> getPatData() {
        return patData;
    }

    public void setPatData(List<PatData> patData) {
        this.patData = patData;
    }

    public class PatData {
        @SerializedName("PAT_NO")
        private String patNo;

        @SerializedName("PAT_ID")
        private String patId;

        @SerializedName("PAT_NAME")
        private String patName;

        public String getPatNo() {
            return patNo;
        }

        public void setPatNo(String patNo) {
            this.patNo = patNo;
        }

        public String getPatId() {
            return patId;
        }

        public void setPatId(String patId) {
            this.patId = patId;
        }

        public String getPatName() {
            return patName;
        }

        public void setPatName(String patName) {
            this.patName = patName;
        }
    }

    public class ResultTb {
        /**
         * The JSON keys carry underscores while the fields drop them, so the annotation does the
         * mapping.
         */
        @SerializedName("R_Code")
        private String RCode;

        @SerializedName("R_Name")
        private String RName;

        // Getters and Setters
        public String getRCode() {
            return RCode;
        }

        public void setRCode(String RCode) {
            this.RCode = RCode;
        }

        public String getRName() {
            return RName;
        }

        public void setRName(String RName) {
            this.RName = RName;
        }
    }
}
