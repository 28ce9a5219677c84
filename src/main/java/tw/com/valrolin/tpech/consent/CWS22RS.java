/*
 * Plain response holder with two lists: patient records (PAT_ID, PAT_NAME, PAT_NO) and result rows
 * (R_Code, R_Name). No field carries @SerializedName, so a field-name-based mapper such as Gson
 * needs JSON keys spelled exactly like the fields, capitals included.
 */
package tw.com.valrolin.tpech.consent;

import java.util.List;

/**
 * WS22 Response
 */
public class CWS22RS {

    /**
     * 病人資料集合
     */
    private List<PatData> PatData;

    /**
     * 查詢結果資料集合
     */
    private List<ResultTb> ResultTb;

    public List<ResultTb> getResultTb() {
        return ResultTb;
    }

    public void setResultTb(List<ResultTb> resultTb) {
        ResultTb = resultTb;
    }

    public List<PatData> getPatData() {
        return PatData;
    }

    public void setPatData(List<PatData> patData) {
        PatData = patData;
    }

    /**
     * One patient entry; PAT_NO being declared below its accessors changes nothing at runtime.
     */
    public static class PatData {
        /**
         * 身份證號
         */
        private String PAT_ID;

        /**
         * 病人姓名
         */
        private String PAT_NAME;

        public String getPAT_NO() {
            return PAT_NO;
        }

        public void setPAT_NO(String PAT_NO) {
            this.PAT_NO = PAT_NO;
        }

        /**
         * 病歷號碼
         */
        private String PAT_NO;

        public String getPAT_ID() {
            return PAT_ID;
        }

        public void setPAT_ID(String PAT_ID) {
            this.PAT_ID = PAT_ID;
        }

        public String getPAT_NAME() {
            return PAT_NAME;
        }

        public void setPAT_NAME(String PAT_NAME) {
            this.PAT_NAME = PAT_NAME;
        }

    }

    /**
     * One result row, held as a code and name pair of strings.
     */
    public static class ResultTb {
        /**
         * 查詢結果代碼
         */
        private String R_Code;

        /**
         * 查詢結果名稱
         */
        private String R_Name;

        public String getR_Code() {
            return R_Code;
        }

        public void setR_Code(String R_Code) {
            this.R_Code = R_Code;
        }

        public String getR_Name() {
            return R_Name;
        }

        public void setR_Name(String r_Name) {
            R_Name = r_Name;
        }
    }

}
