/*
 * Keeps every link a WebView follows inside that same WebView, and leaves SSL errors to the
 * default handling, which cancels the load.
 */
package tw.com.valrolin.tpech.utility;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // SSL 錯誤一律調用默認行為，取消加載
        super.onReceivedSslError(view, handler, error);
    }
}
