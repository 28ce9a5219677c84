package tw.com.valrolin.tpech.M13_VisitQR.dataclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the AppointmentDate reply: one entry per visiting period of the chosen date,
 * {"ResultList":[{"TIME_START":"..","TIME_END":"..","TIME_SW":".."}]}. TIME_SW is the period
 * code sent back with the booking.
 */
public class CAppointmentDate {

    /**
     * Stays null if the JSON has no "ResultList" key.
     */
    @SerializedName("ResultList")
    private List<ResultList> resultList;

    public List<ResultList> getResultList() {
        return resultList;
    }

    public static class ResultList {
        @SerializedName("TIME_START")
        private String timeStart;

        @SerializedName("TIME_END")
        private String timeEnd;

        @SerializedName("TIME_SW")
        private String timeSw;

        public String getTimeStart() {
            return timeStart;
        }

        public String getTimeEnd() {
            return timeEnd;
        }

        public String getTimeSw() {
            return timeSw;
        }
    }

}
