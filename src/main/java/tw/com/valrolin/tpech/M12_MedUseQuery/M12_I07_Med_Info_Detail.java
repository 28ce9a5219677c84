/*
 * Shows the detail screen for one medicine. Fields carried by the CMedInfo in the launching Intent
 * are filled at once. A background thread then asks CMedWebService for the fuller CMedInfoDetail,
 * and a main-thread Handler copies its fields into the layout. The picture is fetched over HTTPS
 * on another thread. Taps on the picture, the leaflet label or the video label hand off to
 * M12_I09_Med_Pic or M12_I11_YouTube. The nested BitmapManager singleton is a separate pooled
 * image loader with a URL-keyed soft-reference cache.
 */
package tw.com.valrolin.tpech.M12_MedUseQuery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedInfo;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedInfoDetail;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CMedWebService;
import tw.com.valrolin.tpech.MainMenuActivity;
import tw.com.valrolin.tpech.MyConnection;
import tw.com.valrolin.tpech.R;

public class M12_I07_Med_Info_Detail extends Activity implements View.OnClickListener {
    /**
     * Shared by getProData and loadImage, each of which calls show and later dismiss from its own
     * Handler, so whichever finishes first hides the dialog for both.
     */
    private ProgressDialog myDialog;
    private TextView txtTitle;
    private String hospitalID, hospitalName;
    private CMedInfo myMedInfo;
    /**
     * Stays null until the worker in getProData assigns it. The Handler and the leaflet and video
     * click paths read it, and those labels get listeners only after it is set.
     */
    private CMedInfoDetail myMedInfoDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m12_i07_med_info_detail);
        // Order matters: getBundle supplies myMedInfo, initUI reads it and creates myDialog, and
        // getProData needs both.
        getBundle();
        initUI();
        getProData();
    }
    /**
     * Shows the loading dialog, fetches the detail on a plain thread, then hands control back to
     * the UI thread through a Handler, because views may only be touched there.
     */
    private void getProData() {
        final CMedWebService myWS = new CMedWebService();
        myDialog.setTitle(getString(R.string.loading));
        myDialog.show();
        // Created on the main thread during onCreate, so handleMessage runs on the main looper and
        // may safely update the views.
        @SuppressLint("HandlerLeak") final Handler myThread = new Handler(){
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                // Only fields that come from the detail response are set here; the ones carried by
                // CMedInfo were already set in initUI.
                TextView tv = findViewById(R.id.txt_m12i07_textinfo_04);
                tv.setText(myMedInfoDetail.textinfo_04);
                tv = findViewById(R.id.txt_m12i07_textinfo_05);
                tv.setText(myMedInfoDetail.textinfo_05);
                tv = findViewById(R.id.txt_m12i07_textinfo_06);
                tv.setText(myMedInfoDetail.textinfo_06);
                tv = findViewById(R.id.txt_m12i07_textinfo_08);
                tv.setText(myMedInfoDetail.textinfo_08);
                tv = findViewById(R.id.txt_m12i07_textinfo_09);
                tv.setText(myMedInfoDetail.textinfo_09);
                tv = findViewById(R.id.txt_m12i07_textinfo_11);
                tv.setText(myMedInfoDetail.textinfo_11);
                tv = findViewById(R.id.txt_m12i07_textinfo_12);
                tv.setText(myMedInfoDetail.textinfo_12);
                tv = findViewById(R.id.txt_m12i07_textinfo_13);
                tv.setText(myMedInfoDetail.textinfo_13);
                tv = findViewById(R.id.txt_m12i07_textinfo_14);
                tv.setText(myMedInfoDetail.textinfo_14);
                tv = findViewById(R.id.txt_m12i07_textinfo_15);
                tv.setText(myMedInfoDetail.textinfo_15);
                tv = findViewById(R.id.txt_m12i07_textinfo_16);
                tv.setText(myMedInfoDetail.textinfo_16);
                tv = findViewById(R.id.txt_m12i07_textinfo_17);
                tv.setText(myMedInfoDetail.textinfo_17);
                tv = findViewById(R.id.txt_m12i07_textinfo_18);
                tv.setText(myMedInfoDetail.textinfo_18);
                tv = findViewById(R.id.txt_m12i07_textinfo_19);
                tv.setText(myMedInfoDetail.textinfo_19);
                tv = findViewById(R.id.txt_m12i07_textinfo_20);
                tv.setText(myMedInfoDetail.textinfo_20);
                tv = findViewById(R.id.txt_m12i07_textinfo_21);
                tv.setText(myMedInfoDetail.textinfo_21);
                tv = findViewById(R.id.txt_m12i07_textinfo_22);
                tv.setText(myMedInfoDetail.textinfo_22);
                tv = findViewById(R.id.txt_m12i07_textinfo_23);
                tv.setText(myMedInfoDetail.textinfo_23);
                tv = findViewById(R.id.txt_m12i07_textinfo_24);
                tv.setText(myMedInfoDetail.textinfo_24);
                tv = findViewById(R.id.txt_m12i07_textinfo_25);
                tv.setText(myMedInfoDetail.textinfo_25);
                tv = findViewById(R.id.txt_m12i07_textinfo_26);
                tv.setText(myMedInfoDetail.textinfo_26);
                tv = findViewById(R.id.txt_m12i07_textinfo_27);
                tv.setText(myMedInfoDetail.textinfo_27);
                tv = findViewById(R.id.txt_m12i07_textinfo_28);
                tv.setText(myMedInfoDetail.textinfo_28);
                tv = findViewById(R.id.txt_m12i07_textinfo_29);
                tv.setText(myMedInfoDetail.textinfo_29);
                // The raw URL is shown first. Only a non-null, non-empty URL is replaced by a tap
                // prompt and made clickable, so an empty one leaves a blank label with no
                // listener.
                tv = findViewById(R.id.txt_m12i07_hep_url);
                tv.setText(myMedInfoDetail.hep_url);
                if(myMedInfoDetail.hep_url != null && !myMedInfoDetail.hep_url.equals("")) {
                    tv.setText("點選觀看衛教單張");
                    tv.setOnClickListener(M12_I07_Med_Info_Detail.this);
                }
                tv = findViewById(R.id.txt_m12i07_move_url);
                tv.setText(myMedInfoDetail.move_url);
                if(myMedInfoDetail.move_url != null && !myMedInfoDetail.move_url.equals("")) {
                    tv.setText("點選觀看衛教影片");
                    tv.setOnClickListener(M12_I07_Med_Info_Detail.this);
                }

                tv = findViewById(R.id.txt_m12i07_ATC_NAME);
                tv.setText(myMedInfoDetail.ATC_NAME);

                tv = findViewById(R.id.txt_m12i07_ESMC_ODR_STATUS);
                tv.setText(myMedInfoDetail.ESMC_ODR_STATUS);

                // Dismissed only after every view is filled, so the user sees the full detail as
                // the dialog closes.
                myDialog.dismiss();
            }
        };
        @SuppressLint("HandlerLeak") final Runnable r = new Runnable(){
            @Override
            public void run(){
                // The last argument is "Y" when a login ID is set and "N" otherwise. The same null
                // test decides in initUI whether the detail section is visible.
                if (MainMenuActivity.strMedLoginID != null)
                    myMedInfoDetail = myWS.getMedInfoListPro(M12_I07_Med_Info_Detail.this, myMedInfo.odr_code, "Y");
                else
                    myMedInfoDetail = myWS.getMedInfoListPro(M12_I07_Med_Info_Detail.this, myMedInfo.odr_code, "N");
                // The message carries no payload; the Handler reads myMedInfoDetail, which this
                // thread wrote just before.
                myThread.sendEmptyMessage(0);
            }
        };
        // Raw thread with no cancellation, so it can still post to the Handler after the activity
        // finishes.
        new Thread(r).start();
    }

    private void getBundle() {
        // The launching Intent must carry extras holding hospitalID, hospitalName and a
        // serializable CMedInfo under "MedicineInfo"; the bundle is used without a null check.
        Bundle myBundle = this.getIntent().getExtras();
        hospitalID = myBundle.getString("hospitalID");
        hospitalName = myBundle.getString("hospitalName");
        myMedInfo = (CMedInfo) myBundle.getSerializable("MedicineInfo");
    }
    private void initUI() {
        // The theme wrapper gives the progress dialog the Holo light dialog style regardless of
        // the activity theme.
        myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        txtTitle = findViewById(R.id.btn_m12i07_title);
        txtTitle.setText(myMedInfo.textinfo_02);
        // The header title and the first fields come straight from the passed CMedInfo, so they
        // appear before any network call completes.
        TextView tv = findViewById(R.id.txt_m12i07_org_code); tv.setText(myMedInfo.odr_code);

        tv = findViewById(R.id.txt_m12i07_textinfo_01); tv.setText(myMedInfo.textinfo_01);
        tv = findViewById(R.id.txt_m12i07_textinfo_02); tv.setText(myMedInfo.textinfo_02);
        tv = findViewById(R.id.txt_m12i07_textinfo_03); tv.setText(myMedInfo.textinfo_03);
        tv = findViewById(R.id.txt_m12i07_textinfo_07); tv.setText(myMedInfo.textinfo_07);
        tv = findViewById(R.id.txt_m12i07_textinfo_10); tv.setText(myMedInfo.textinfo_10);
        tv = findViewById(R.id.txt_m12i07_textinfo_ATC); tv.setText(myMedInfo.ATC);
        View btnBack = findViewById(R.id.btn_m12i07_back);
        btnBack.setOnClickListener(this);
        ImageView imgPic = findViewById(R.id.img_m12i07_medpic);
        // The picture address is built from odr_code with sn_sort=1; loadPic builds the same
        // address to open it full-screen.
        loadImage("https://websrv01.tpech.gov.tw/WebServiceTransform/ESMC/LoadImage?odr_code=" + myMedInfo.odr_code + "&sn_sort=1", imgPic);

        LinearLayout myLL = findViewById(R.id.ll_m12i07_Detail);
        // Without a login ID the detail section is hidden, although getProData still fills its
        // views.
        if(MainMenuActivity.strMedLoginID == null)
            myLL.setVisibility(View.GONE);
        imgPic.setOnClickListener(this);
    }
    /**
     * Downloads one image over HTTPS on a worker thread and posts it back through a Handler, which
     * dismisses the shared dialog and sets the bitmap.
     */
    private void loadImage(final String imgUrl, final ImageView imgView) {
        myDialog.show();
        // A one-element array lets the worker hand the decoded Bitmap to the Handler lambda, since
        // a lambda may only capture effectively final locals.
        final Bitmap[] myBitmap = new Bitmap[1];
        // Bound to the calling thread's looper, the main thread via initUI. A null bitmap, from
        // any failure, simply clears the ImageView.
        Handler mHandler = new Handler(msg -> {
            myDialog.dismiss();
            imgView.setImageBitmap(myBitmap[0]);
        return true;
        });
        new Thread(){
            @Override
            public void run() {
                HttpsURLConnection conn = null;
                try {
                    // Called before the URL is opened; its return value is not kept.
                    MyConnection.getContext(M12_I07_Med_Info_Detail.this, "websrv01");
                    URL url = new URL(imgUrl);
                    conn = (HttpsURLConnection) url.openConnection();   // setup
                    conn.setRequestMethod("GET");
                    // A 20000 ms connect limit; no read timeout is set.
                    conn.setConnectTimeout(20000);
                    conn.setDoInput(true);
                    conn.setDoOutput(false);

                } catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
                    e.printStackTrace();
                }
                //connect
                try (InputStream is = conn.getInputStream()) {
                    myBitmap[0] = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed by try-with-resources before the connection is
                    // disconnected here. A network or decode failure leaves myBitmap[0] null, and
                    // the Handler is still signalled afterwards.
                    if (conn != null) conn.disconnect();
                }

                //post-work
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }
    /**
     * Passes the URL and title as extras. M12_I09_Med_Pic shows a PDF viewer when the URL ends in
     * .pdf in any letter case, and a WebView otherwise.
     */
    private void loadURL(String myURL, String strTitle) {
        Bundle myBundle = new Bundle();
        myBundle.putString("URL", myURL);
        myBundle.putString("Title", strTitle);
        Intent myActivity = new Intent(this, M12_I09_Med_Pic.class);
        myActivity.putExtras(myBundle);
        startActivity(myActivity);
    }
    /**
     * Reopens the picture loadImage showed. Its address does not end in .pdf, so M12_I09_Med_Pic
     * renders it in the WebView.
     */
    private void loadPic() {
        Bundle myBundle = new Bundle();
        myBundle.putString("URL", "https://websrv01.tpech.gov.tw/WebServiceTransform/ESMC/LoadImage?odr_code=" + myMedInfo.odr_code + "&sn_sort=1");
        myBundle.putString("Title", myMedInfo.textinfo_02);
        Intent myActivity = new Intent(this, M12_I09_Med_Pic.class);
        myActivity.putExtras(myBundle);
        startActivity(myActivity);
    }

    /**
     * Reached only after move_url was found non-empty, since the video label gets its listener
     * only then.
     */
    private void openVedio() {
        Log.v("openVedio", "openVedio");
        if (isAppInstalled("com.google.android.youtube")) {
            Uri mUri = Uri.parse(myMedInfoDetail.move_url);
            // Reads the v query parameter. For example, a link ending "watch?v=abc" gives "abc"; a
            // link with no v parameter gives null, which is still passed on.
            String vid = mUri.getQueryParameter("v");
            Log.v("vid", String.valueOf(vid));
            Bundle myBundle = new Bundle();
            myBundle.putString("title", myMedInfoDetail.textinfo_02);
            myBundle.putString("vid", vid);
            Intent myActivity = new Intent(this, M12_I11_YouTube.class);
            myActivity.putExtras(myBundle);
            startActivity(myActivity);
        } else{
            // Without the YouTube app, the full move_url goes to whatever app handles ACTION_VIEW
            // for it.
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myMedInfoDetail.move_url));
            startActivity(mIntent);
        }
    }
    /**
     * Counts a package as installed only when the package manager returns a launch intent, so an
     * installed package with no launcher activity counts as absent.
     */
    protected boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean installed;
        Intent mIntent = pm.getLaunchIntentForPackage(uri);
        installed = mIntent != null;
        return installed;
    }

    @Override
    public void onClick(View v) {
        // The leaflet label opens in M12_I09_Med_Pic through loadURL; the video label goes
        // through openVedio.
        switch(v.getId()){
            case R.id.btn_m12i07_back:
                finish();
                break;
            case R.id.img_m12i07_medpic:
                loadPic();
                break;
            case R.id.txt_m12i07_hep_url:
                loadURL(myMedInfoDetail.hep_url, myMedInfoDetail.textinfo_02);
                break;
            case R.id.txt_m12i07_move_url:
                Log.v("影片", "影片");
                openVedio();
                break;
        }
    }

    /**
     * Enum singleton that loads bitmaps into ImageViews. It remembers the latest URL asked for
     * each view, so stale downloads for a reused view are dropped.
     */
    public enum BitmapManager {
        INSTANCE;
        /**
         * Weak keys let discarded views be collected; each value is the most recent URL requested
         * for that view.
         */
        private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

        /**
         * Soft references let the system reclaim cached bitmaps under memory pressure, so a key
         * can be present while its bitmap is gone.
         */
        private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        private Bitmap placeholder;

        /**
         * Five worker threads, so at most five downloads run at once and further jobs wait in the
         * pool's queue.
         */
        private ExecutorService pool = Executors.newFixedThreadPool(5);

        public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

        public Bitmap getBitmapFromCache(String url) {
        // Returns null both for a URL never cached and for one whose soft reference has been
        // cleared.
        return cache.containsKey(url) ? cache.get(url).get() : null;
    }

        /**
         * Must run on a thread with a Looper, normally the main thread, because the Handler binds
         * to the current thread's looper and results are delivered there.
         */
        public void queueJob(final String url, final ImageView imageView,
                             final int width, final int height) {
        /* Create handler in UI thread. */
            final Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    String tag = imageViews.get(imageView);
                    // Applies the result only if the view still maps to this URL. For example, if
                    // the view was rebound from A to B while A downloaded, A's bitmap is ignored.
                    if (tag != null && tag.equals(url)) {
                        if (msg.obj != null) {
                            imageView.setImageBitmap((Bitmap) msg.obj);
                        } else {
                            imageView.setImageBitmap(placeholder);
                            Log.d(null, "fail " + url);
                        }
                    }
                }
            };

        // Each call submits a new download even when the same URL is already in flight; the cache
        // is filled only after a download completes.
        pool.submit(new Runnable() {
                @Override
            public void run() {
                final Bitmap bmp = downloadBitmap(url, width, height);
                Message message = Message.obtain();
                message.obj = bmp;
                Log.d(null, "Item downloaded: " + url);

                handler.sendMessage(message);
            }
            });
    }
        /**
         * Records the view's target URL first, so any older job for the view is ignored. It then
         * uses a cached bitmap or shows the placeholder and queues a download.
         */
        public void loadBitmap(final String url, final ImageView imageView,
                               final int width, final int height) {
        imageViews.put(imageView, url);
        Bitmap bitmap = getBitmapFromCache(url);

            if (bitmap != null) {
                Log.d(null, "Item loaded from cache: " + url);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageBitmap(placeholder);
                queueJob(url, imageView, width, height);
            }
    }
        /**
         * Reads the whole response into memory, decodes it and caches the result. It returns null
         * on an undecodable body or an I/O error, and nulls are not cached, so a later call
         * retries.
         */
        private Bitmap downloadBitmap(String url, int width, int height) {
            // Initialize...
            InputStream in = null;
            try {
                in = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
                BufferedInputStream bis = new BufferedInputStream(in);
                byte[] imageData = getBytes(in);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap == null) return null;
                bis.close();

                final Bitmap resizedBmp = Bitmap.createScaledBitmap(
                        bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                // Only successful decodes reach the cache, keyed by the exact URL string.
                cache.put(url, new SoftReference<>(resizedBmp));
                return resizedBmp;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
    }
        /**
         * Copies the stream in 1024-byte chunks until read returns -1, so it blocks until the
         * server closes the stream. An empty stream yields an empty array.
         */
        public static byte[] getBytes(InputStream is) throws IOException {

            int len;
            int size = 1024;
            byte[] buf;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            buf = new byte[size];
            while ((len = is.read(buf, 0, size)) != -1) {
                bos.write(buf, 0, len);
                bos.flush();
            }
            return bos.toByteArray();
        }
    }
}
