/*
 * Gson fills these fields from the JSON keys of the same names, and the class exposes only
 * getters.
 */
package tw.com.valrolin.tpech.consent;

import com.google.gson.annotations.SerializedName;

/**
 * 同意書 API 回傳共用欄位 (CCreateAPToken, CQueryJob)
 */
public class CResultBase {

    /**
     * 是否成功
     */
    @SerializedName("result")
    private boolean result;

    /**
     * 訊息
     */
    @SerializedName("message")
    private String message;

    /**
     * 說明
     */
    @SerializedName("desc")
    private String desc;

    /**
     * 代碼 (500 = 查無資料)
     */
    @SerializedName("code")
    private int code;

    /**
     * False both when the reply reports failure and when it has no "result" key, since the
     * primitive keeps its default.
     */
    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 0 when the reply has no "code" key.
     */
    public int getCode() {
        return code;
    }
}
