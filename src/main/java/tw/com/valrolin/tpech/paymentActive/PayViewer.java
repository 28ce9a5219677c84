package tw.com.valrolin.tpech.paymentActive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;

/**
 * Shows a payment page: the URL (or TransResUrl) when isURL is "Y", otherwise the html extra with
 * infoUrl as its base. Opened for a result (the credit card payment), it returns RESULT_OK with
 * the isSuccess and msg that the payment page's return address carries in its query.
 */
public class PayViewer extends MyFragmentActivity {

    @Override
    protected int getLayout() {
        return R.layout.pay_viewer;
    }

    @Override
    protected String getViewTitle() {
        String title = getIntent().getStringExtra("title");
        return title == null ? "" : title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        WebView webView = findViewById(R.id.webView_info);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return returnPaymentResult(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                returnPaymentResult(Uri.parse(url));
            }
        });

        String url = extras.containsKey("TransResUrl") ? extras.getString("TransResUrl") : extras.getString("URL");
        if ("Y".equals(extras.getString("isURL")) && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(extras.getString("infoUrl"), extras.getString("html", ""),
                    "text/html", "utf-8", null);
        }
    }

    /**
     * For a screen opened for a result, a page address whose query has isSuccess ends the
     * payment: the result goes back to the caller and this screen closes.
     */
    private boolean returnPaymentResult(Uri uri) {
        if (getCallingActivity() == null || !uri.isHierarchical()) {
            return false;
        }
        String isSuccess = uri.getQueryParameter("isSuccess");
        if (isSuccess == null) {
            return false;
        }
        if (!isFinishing()) {
            Intent data = new Intent();
            data.putExtra("isSuccess", isSuccess);
            data.putExtra("msg", uri.getQueryParameter("msg"));
            setResult(RESULT_OK, data);
            finish();
        }
        return true;
    }
}
