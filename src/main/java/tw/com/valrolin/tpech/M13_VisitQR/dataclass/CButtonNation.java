/*
 * Gson fills the list from the ResultList array and each entry from NAT_CODE and NAT_NAME; callers
 * read the entries through the getters.
 */
package tw.com.valrolin.tpech.M13_VisitQR.dataclass;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the ButtonNation reply, the countries offered for the travel-history question:
 * {"ResultList":[{"NAT_CODE":"..","NAT_NAME":".."}]}.
 */
public class CButtonNation {

    @SerializedName("ResultList")
    private List<ResultList> resultList;

    /**
     * Null when the reply lacks ResultList, as Gson then leaves the field unset.
     */
    public List<ResultList> getResultList() {
        return resultList;
    }

    public static class ResultList {
        @SerializedName("NAT_CODE")
        private String natCode;

        @SerializedName("NAT_NAME")
        private String natName;

        public String getNat_code() {
            return natCode;
        }

        public String getNat_name() {
            return natName;
        }
    }

}
