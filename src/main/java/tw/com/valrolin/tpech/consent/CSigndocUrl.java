/*
 * Gson fills url from the reply's "url" key; it stays null when that key is absent.
 */
package tw.com.valrolin.tpech.consent;

import com.google.gson.annotations.SerializedName;

/**
 * 取得同意書簽署網址 Response
 */
public class CSigndocUrl {

    /**
     * 簽署頁網址
     */
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
