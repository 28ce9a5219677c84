package tw.com.valrolin.tpech.M13_VisitQR.dataclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the CheckAppointment reply: {"ResultList":[{"QR_CODE":"..."}]}. The first
 * entry's QR_CODE is the text drawn as the visit pass.
 */
public class CCheckAppointment {

    /**
     * Stays null if the JSON has no "ResultList" key.
     */
    @SerializedName("ResultList")
    private List<ResultList> resultList;

    public List<ResultList> getResultList() {
        return resultList;
    }

    public static class ResultList {
        @SerializedName("QR_CODE")
        private String qrCode;

        public String getQrCode() {
            return qrCode;
        }
    }

}
