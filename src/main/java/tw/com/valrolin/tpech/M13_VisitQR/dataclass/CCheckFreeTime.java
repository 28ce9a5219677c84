/*
 * Gson model for a JSON reply whose "ResultList" array holds entries, each with an "ENABLE_DATE"
 * and a "TIME_SW" string. @SerializedName binds each JSON key to its field, so renaming a Java
 * field leaves the JSON key unchanged.
 */
package tw.com.valrolin.tpech.M13_VisitQR.dataclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CCheckFreeTime {

    @SerializedName("ResultList")
    private List<ResultList> resultList;

    public List<ResultList> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultList> resultList) {
        this.resultList = resultList;
    }

    /**
     * Values are kept as raw strings; no date or time parsing happens here.
     */
    class ResultList{
        @SerializedName("ENABLE_DATE")
        private String enableDate;

        @SerializedName("TIME_SW")
        private String timeSw;

        public String getEnableDate() {
            return enableDate;
        }

        public void setEnableDate(String enableDate) {
            this.enableDate = enableDate;
        }

        public String getTimeSw() {
            return timeSw;
        }

        public void setTimeSw(String timeSw) {
            this.timeSw = timeSw;
        }

    }

}
