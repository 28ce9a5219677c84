package tw.com.valrolin.tpech.consent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * WS22_1 Response (健保卡驗證): {"ResultList":[{"R_Code":"000","R_Name":"","PAT_NO":"..."}]}.
 * Unlike WS22, the result code and the patient number come in the same item.
 */
public class CWS22_1RS {

    /**
     * 查詢結果資料集合
     */
    @SerializedName("ResultList")
    private List<ResultItem> resultList;

    public List<ResultItem> getResultList() {
        return resultList;
    }

    public static class ResultItem {
        /**
         * 查詢結果代碼 ("000" = 成功)
         */
        @SerializedName("R_Code")
        private String rCode;

        /**
         * 查詢結果名稱
         */
        @SerializedName("R_Name")
        private String rName;

        /**
         * 病歷號碼
         */
        @SerializedName("PAT_NO")
        private String patNo;

        public String getrCode() {
            return rCode;
        }

        public String getrName() {
            return rName;
        }

        public String getPatNo() {
            return patNo;
        }
    }
}
