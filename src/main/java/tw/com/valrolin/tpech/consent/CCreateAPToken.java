/*
 * Gson-mapped response holding a token object whose Access and AccessExpires strings come from the
 * JSON keys of those names, while the result fields come from CResultBase.
 */
package tw.com.valrolin.tpech.consent;

import com.google.gson.annotations.SerializedName;

/**
 * 取得 Token Response 類別
 */
public class CCreateAPToken extends CResultBase {

    /**
     * Token
     */
    @SerializedName("token")
    private CToken token;

    public CToken getToken() {
        return token;
    }

    public void setToken(CToken token) {
        this.token = token;
    }

    /**
     * Nested JSON object under "token"; both values stay raw strings, so any expiry check must
     * parse AccessExpires itself.
     */
    public static class CToken {

        /**
         * Token
         */
        @SerializedName("Access")
        private String Access;

        /**
         * Token 過期時間
         */
        @SerializedName("AccessExpires")
        private String AccessExpires;

        public String getAccess() {
            return Access;
        }

        public void setAccess(String access) {
            Access = access;
        }

        public String getAccessExpires() {
            return AccessExpires;
        }

        public void setAccessExpires(String accessExpires) {
            AccessExpires = accessExpires;
        }
    }

}
