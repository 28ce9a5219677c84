/*
 * Displays a URL passed in the launching Intent either as a PDF or in a WebView. getBound reads
 * the URL and Title extras, and initUI sets up the WebView, the title and the back button. loadURL
 * then chooses the path by a case-insensitive .pdf suffix. For a PDF, a worker thread opens the
 * stream into the shared input field, and a main-thread Handler passes it to PDFView, whose load
 * and error callbacks dismiss the progress dialog.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import tw.com.valrolin.tpech.R;

public class M12_I09_Med_Pic extends Activity implements View.OnClickListener {
    private WebView myBrowser;
    private Button btnBack;
    private ProgressDialog myDialog;
    private String sURL, strTitle, isYouTube;
    PDFView pdfView;
    /**
     * Written by the worker thread in loadPDF and read by the Handler after its message arrives;
     * it stays null if opening the stream failed.
     */
    InputStream input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.m12_i09_med_picture);
        pdfView = findViewById(R.id.pdfView);
        // getBound must run first, because initUI shows strTitle and loadURL reads sURL.
        getBound();
        initUI();
        loadURL();
    }

    private void loadURL(){
        Log.v("URL", sURL);
        // The test ignores letter case, so "leaflet.Pdf" goes to loadPDF, while a URL with a query
        // string after ".pdf" goes to the WebView.
        if(sURL.toUpperCase().endsWith(".PDF")){
            loadPDF(sURL);
        }
        else{
            myBrowser.setVisibility(View.VISIBLE);
            myBrowser.loadUrl(sURL);
            // In the web path the browser is shown and the PDF view hidden.
            pdfView.setVisibility(View.GONE);
        }
    }
    private void loadPDF(final String URL){
        // Indeterminate dialog shown before the worker starts; it is closed by the onLoad or
        // onError callback.
        myDialog =  ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread with the stream opened by the worker; input is null if
                // opening failed. All pages are displayed in document order.
                pdfView.fromStream(input)
                        .enableSwipe(true) // allows to block changing pages using swipe
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onError(e -> {
                            Log.d("errorPDFView", e.toString());
                            myDialog.dismiss();
                        })
                        .onLoad(nbPages -> {
                            // The progress dialog is dismissed here once the document has loaded,
                            // or in onError if loading fails.
                            myDialog.dismiss();
                        })  // called after document is loaded and starts to be rendered
                        .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                        .password(null)
                        .load();
            }
        };
        // openStream does network I/O, so it runs off the main thread. The message is sent even
        // after a failure, so the Handler still runs.
        new Thread() {
            @Override
            public void run() {
                try {
                    input = new URL(URL).openStream();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void initUI() {
        myBrowser = findViewById(R.id.web_m12i09_webclient);
        WebSettings webSettings = myBrowser.getSettings();
        webSettings.setSupportZoom(true); // 支援縮放
        webSettings.setBuiltInZoomControls(true); // 開啟縮放工具
        // Pages loaded in the WebView may run scripts.
        webSettings.setJavaScriptEnabled(true); // 啟用 javaScript
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        TextView txtTitle = findViewById(R.id.txt_m12i09_title);
        txtTitle.setText(strTitle);
        btnBack = findViewById(R.id.btn_m12i09_back);
        btnBack.setOnClickListener(this);
    }

    private void getBound(){
        Log.v("getBound", "Start getBound");
        Bundle myBundle = this.getIntent().getExtras();
        this.sURL = myBundle.getString("URL");
        this.strTitle = myBundle.getString("Title");
        // Appending "" turns a missing isYoutube extra into the string "null" rather than a null
        // reference.
        this.isYouTube = myBundle.getString("isYoutube") + "";

        Log.v("URL", sURL);
        Log.v("getBound", "End getBound");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_m12i09_back){
            finish();
        }
    }
}
