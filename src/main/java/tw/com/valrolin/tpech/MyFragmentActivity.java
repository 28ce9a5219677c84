/*
 * Base activity that screens extend by overriding hooks for layout, title, bundle data, family
 * selection and hospital data. onCreate inflates the layout from getLayout and wires the back
 * button and title. Each onResume applies the screenshot preference and guards against overlay
 * windows. Two blocking SOAP calls, a version check and a hospital list, run on plain threads;
 * they store their results in fields and signal a main-thread Handler, which dismisses the shared
 * progress dialog and then prompts the user or calls a hook. The family picker is launched through
 * an activity-result launcher whose callback converts the returned id type and passes it to
 * onGetFamily.
 */
package tw.com.valrolin.tpech;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.paymentActive.CCommon;
import tw.com.valrolin.tpech.paymentActive.M11_I02_My_Family_List;
import tw.com.valrolin.tpech.paymentActive.ObjectSerializer;
import tw.com.valrolin.tpech.paymentActive.dataclass.CFamilyInfo;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.model.CWS02;

public class MyFragmentActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Shared by callCheckVersionAPI and getWS02 and created on first use; both handlers dismiss
     * it, so one spinner covers whichever fetch is running.
     */
    protected ProgressDialog baseDialog;
    /**
     * Set to true when the user taps the later-update button in the new-version dialog.
     */
    protected boolean updateLater = false;
    /**
     * Written by the worker thread in getWS02 and read on the main thread only after mWSHandler
     * receives message 2; null or empty means the fetch produced no hospitals.
     */
    protected List<CWS02.HospitalData> mCWS02;

    /**
     * Registered as a field initializer because the activity-result API requires registration
     * before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only result code 223 with an extras intent is acted on; a cancelled picker
                    // or any other code leaves the screen unchanged.
                    if (result.getResultCode() == 223 && result != null && result.getData() != null) {
                        Intent intent = result.getData();
                        String user_id = intent.getStringExtra("idNumber");
                        String Birthday = intent.getStringExtra("birthday");
                        String userIDType = intent.getStringExtra("idType");
                        // Converts the 1-based id type string into an index from 0 to 3, for
                        // example "3" gives 3 and then 2, while "", "abc" or "7" all end as 0.
                        int idType = TextUtils.isEmpty(userIDType) ? 0 : (CCommon.isInteger(userIDType)) ? Integer.valueOf(userIDType) : 0;
                        idType = (idType >= 1 && idType <= 4) ? idType - 1 : 0;
                        onGetFamily(user_id, Birthday, idType);
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A subclass that returns 0 from getLayout sets its own content, and bindView is then not
        // called here.
        int layout = getLayout();
        if (layout > 0) {
            setContentView(layout);
            bindView();
        }
    }

    protected int getLayout() {
        return 0;
    }

    /**
     * Subclasses that override this should call super to keep the back button and title wiring.
     */
    protected void bindView() {
        if (findViewById(R.id.button_back) != null)
            findViewById(R.id.button_back).setOnClickListener(this);
        setViewTitle();
    }

    private void setViewTitle() {
        if (findViewById(R.id.textView_title) != null)
            ((TextView) findViewById(R.id.textView_title)).setText(getViewTitle());

    }

    protected String getViewTitle() {
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored screenshot setting of -1 means the user has not chosen yet, so a dialog asks;
        // the first listener stores 1 and the second stores 0.
        Constant.Companion.setActivityScreenShot(this);

        int setting = Constant.Companion.getScreenShotSetting(this);
        if (setting == -1) {
            MainMenuActivity.showDialog(this, getString(R.string.enable_screenshot_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constant.Companion.setScreenShotSetting(MyFragmentActivity.this, 1);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constant.Companion.setScreenShotSetting(MyFragmentActivity.this, 0);
                }
            });
        }

        // On API 31 and later the window hides non-system overlays; older versions instead walk
        // the content tree and block touches that arrive while the window is obscured.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            getWindow().setHideOverlayWindows(true); // 阻止非系統應用顯示
        } else {
            View view = findViewById(android.R.id.content);
            setupClickInterceptor(view);
        }
    }

    /**
     * Runs on every resume and replaces any OnTouchListener already set on these views, because a
     * view holds only one such listener.
     */
    private void setupClickInterceptor(View view) {
        // Filter Touches When Obscured
        //當螢幕被其他視窗遮擋時，使用此方法阻止用戶因誤觸而無意中點擊到某個按鈕
        view.setFilterTouchesWhenObscured(true);

        //使用onTouchListener，攔截畫面被遮擋時的觸控事件
        setViewOnTouchListener(view);

        //遞迴對所有的子view進行相同設置，防止被其他應用程式覆蓋而無法進行互動操作。
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only views attached at resume time are covered; views added later get no interceptor
            // until the next resume.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.setFilterTouchesWhenObscured(true);
                setViewOnTouchListener(child);
                setupClickInterceptor(child);
            }
        }
    }

    /**
     * Each view gets its own MyDialog, and an obscured touch is consumed by returning true so the
     * click never reaches the view; unobscured touches return false and are handled normally.
     */
    private void setViewOnTouchListener(View view) {
        MyDialog myDialog = new MyDialog();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Newer versions also catch partial obscuring; older versions catch only the fully
                // obscured flag.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    if ((motionEvent.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
                        myDialog.showAlert(MyFragmentActivity.this);
                        return true;
                    }
                } else {
                    if ((motionEvent.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
                        myDialog.showAlert(MyFragmentActivity.this);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds the AlertDialog on first use and reuses it afterwards, dismissing and reshowing it
     * when it is already visible so repeated obscured touches never stack dialogs.
     */
    class MyDialog {
        private AlertDialog mDialog;

        private void showAlert(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("偵測畫面上有第三方程式覆蓋");
            builder.setPositiveButton("確定", null);
            if (mDialog == null) {
                mDialog = builder.create();
            }
            if (mDialog.isShowing()) mDialog.dismiss();
            mDialog.show();
        }
    }

    /**
     * Does nothing when the font scale is below 0.1; otherwise it waits for the first layout pass,
     * trims the measured height and switches the text to uniform auto-sizing.
     */
    protected void adjustFontFit(TextView textView) {
        float fontSize = getResources().getDisplayMetrics().scaledDensity;
        float density = getResources().getDisplayMetrics().density;

        // 获取字体缩放比例
        Configuration configuration = getResources().getConfiguration();
        float fontScale = configuration.fontScale;
        if (fontScale < 0.1) {
            return;
        }
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the resize runs only for the first layout pass; later passes
                // would otherwise shrink the height again.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                // Four scaled-density units in pixels, for example a scaledDensity of 3 gives 12
                // px removed from the measured height.
                float padding = 2.0f * 2.0f * getResources().getDisplayMetrics().scaledDensity;  // 转换为 px
                layoutParams.height = textView.getMeasuredHeight() - (int) padding;
                textView.setLayoutParams(layoutParams);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(
                            textView,
                            TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    // Auto-size bounds 2 to 45 with a step of 2, in the unit given by the last
                    // argument.
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            textView,
                            2,
                            45,
                            2,
                            2);
                }
            }
        });


    }

    // 將字級縮放比例加大 0.5
    protected void resizeFont() {
        // Mutates the shared Configuration, so the increase is cumulative: a scale of 1.0 becomes
        // 1.5 and then 2.0 on a second call.
        try {
            Configuration configuration = getResources().getConfiguration();
            configuration.fontScale += 0.5f;
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        } catch (Exception e) {
            LogUtils.d("", "");
        }
    }

    /**
     * getTextSize returns pixels, and that value times fontScale goes to setTextSize, which reads
     * it as sp; for example 42 px at scale 1.0 is set as 42 sp.
     */
    private void resizeFont(TextView textView) {
        try {
            float fontSize = textView.getTextSize();
            float fontScale = getResources().getConfiguration().fontScale;
            float newFontSize = fontSize * fontScale;
            textView.setTextSize(newFontSize);
        } catch (Exception e) {
            LogUtils.d("", "");
        }
    }

    /**
     * Asks the family list screen to select a member; subclasses can add extras through
     * getBundleData, and the choice comes back through the activityResultLauncher callback.
     */
    protected void getFamily() {
        Bundle bundle = new Bundle();
        bundle.putString("fun", tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon.SelectFamily);
        bundle = getBundleData(bundle);
        Intent intent = new Intent(MyFragmentActivity.this, M11_I02_My_Family_List.class);
        intent.putExtras(bundle);
        activityResultLauncher.launch(intent);
    }

    /**
     * Hook that returns the bundle unchanged by default.
     */
    protected Bundle getBundleData(Bundle bundle) {
        return bundle;
    }

    /**
     * The spinner may be null; textView and iFamily are only used, and must then be non-null, when
     * name is non-empty.
     */
    protected void setSpinnerAndText(int position, String name, Spinner spinner, TextView textView, MyFragmentActivity.IFamily iFamily) {
        if (spinner != null) {
            spinner.setSelection(position);
        }

        if (!TextUtils.isEmpty(name)) {
            textView.setText(name);
            iFamily.onSetText();
        }
    }

    protected void onGetFamily(String user_id, String Birthday, int selectedIndex) {

    }

    public interface IFamily {
        public void onSetText();
    }

    /**
     * Reads a serialized HashMap under "myFamily" in the "myFamilyFile" preferences. The default
     * is a serialized empty map, so a missing key yields null for any id, as do a failed
     * deserialization or a null user_id.
     */
    private CFamilyInfo getFamilyData(String user_id) {
        SharedPreferences settings = getSharedPreferences("myFamilyFile", MODE_PRIVATE);//取得家人資料檔
        HashMap<String, CFamilyInfo> myFamily = null;
        try {
            myFamily = (HashMap<String, CFamilyInfo>)
                    ObjectSerializer.deserialize(settings.getString("myFamily",
                            ObjectSerializer.serialize(new HashMap<String, CFamilyInfo>())
                    ));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (user_id != null && myFamily != null) ? myFamily.get(user_id) : null;
    }

    /**
     * Handles only the back and family buttons; subclasses that attach this listener to other
     * views must override and call super.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.btn_family:
                getFamily();
                break;
        }
    }

    /**
     * Shows the progress dialog unless it is already up, then runs checkVersion off the main
     * thread because it blocks on the network.
     */
    protected void callCheckVersionAPI() {
        if (baseDialog == null) {
            baseDialog = new ProgressDialog(this);
        }

        if (!baseDialog.isShowing()) {
            baseDialog.setTitle(getString(R.string.loading));
            baseDialog.show();
            // Set after show, because the progress dialog installs its own layout when it is first
            // shown and would replace this one.
            baseDialog.setContentView(R.layout.progress_layout);
        }

        // get the new data from your api
        new Thread() {
            public void run() {
                mMyResponse = checkVersion();
                // mMyResponse is written before the message is sent, so the handler sees the
                // finished response.
                baseHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper
     * where dialogs may be shown.
     */
    final Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A screen closed during the call has no window left for its dialogs.
            if (isDestroyed()) return;
            if (baseDialog != null && baseDialog.isShowing()) {
                baseDialog.dismiss();
            }
            // With WaringYN "Y", a ConfirmYN of "Y" passes an empty negative text, so
            // showMessageDlg adds no later button and, being non-cancelable, leaves only the
            // update option; "N" adds the later-update button.
            if (mMyResponse != null && "Y".equals(mMyResponse.waringYN)) {
                showMessageDlg("", "發現新版本，請更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        go();
                    }
                }, "Y".equals(mMyResponse.confirmYN) ? "" : "稍後更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateLater = true;
                    }
                });
            }
        }
    };

    /**
     * The most recent version dialog, hidden before a new one is built so two never show together.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * sTitle must be non-null because it is trimmed; a blank title leaves the dialog without one.
     */
    private void showMessageDlg(String sTitle, String sMessage, DialogInterface.OnClickListener onContinueClick, String negativeBtnText, DialogInterface.OnClickListener onNegative) {
        if (mAlertDialog != null)
            mAlertDialog.hide();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!sTitle.trim().equals(""))
            builder.setTitle(sTitle);
        builder.setMessage(sMessage);
        if (!TextUtils.isEmpty(negativeBtnText)) {
            builder.setNegativeButton(negativeBtnText, onNegative);
        }
        builder.setPositiveButton(this.getString(android.R.string.ok), onContinueClick);
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private String mStrVersionCode;   //版本號
    private String mStrVersionName;   //版本總稱

    /**
     * On NameNotFoundException both fields keep their previous values, which are null on the first
     * call.
     */
    private void getVersionData() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            mStrVersionCode = String.valueOf(packageInfo.versionCode);
            mStrVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Blocking SOAP call that sends the platform flag "1" and the app version code and name. A
     * non-empty reply is a JSON array whose first object supplies WaringYN and ConfirmYN; for
     * example [{"WaringYN":"Y","ConfirmYN":"N"}] prompts with a later button. Any failure leaves
     * both flags at "N", so no prompt appears.
     */
    private MyResponse checkVersion() {
        getVersionData();
        MyResponse myResponse = new MyResponse();
        SoapObject soapObject = new SoapObject(getString(R.string.service_name_space),
                getString(R.string.service_method_23));

        soapObject.addProperty("APP_SW", "1");// Android
        soapObject.addProperty("VerCode", mStrVersionCode); // versionCode
        soapObject.addProperty("VerName", mStrVersionName); // versionName

        String result = null;
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);

        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(soapObject);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(soapEnvelope);
        try {
            MyHttpsTransportSE httpsTransport = new MyHttpsTransportSE(this, "", getString(R.string.service_domain), 443, getString(R.string.service_file), 15000);
            httpsTransport.call(getString(R.string.service_soap_action_23), soapEnvelope);
            if (soapEnvelope.getResponse() != null) {
                SoapObject response = (SoapObject) soapEnvelope.bodyIn;
                // The reply text is the first property of the SOAP body.
                result = response.getPropertyAsString(0);
                LogUtils.d("result1", result);
            }
        } catch (Exception e) {
            LogUtils.d("@@@@", "Exception=" + e.getMessage());
            myResponse.errMsg = e.getMessage();
        }
        // A null, empty or "anyType{}" reply, which is how ksoap renders an empty .NET value,
        // leaves the defaults in place.
        if (result != null && result.length() != 0 && !result.contains("anyType{}")) {
            if (result.length() == 0 || result.contains("anyType{}")) {
                myResponse.errMsg = getString(R.string.no_data);
            } else {
                try {
                    JSONArray jsonRawData = new JSONArray(result);
                    JSONObject jjRawData = jsonRawData.getJSONObject(0);
                    myResponse.waringYN = jjRawData.getString("WaringYN");
                    myResponse.confirmYN = jjRawData.getString("ConfirmYN");
                } catch (JSONException e) {
                    // A reply that is not an array of objects with both keys records a data error
                    // and keeps the "N" defaults.
                    myResponse.errMsg = getString(R.string.data_error);
                }
            }
        }
        return myResponse;
    }

    /**
     * Opens the store listing through the market scheme and falls back to the web listing when no
     * app handles that scheme.
     */
    private void go() {
        String appPackageName = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private MyResponse mMyResponse;

    /**
     * The flags default to "N" so that any failed or empty check shows no update dialog.
     */
    private static class MyResponse {
        boolean isSuccess = false;
        String confirmYN = "N";
        String waringYN = "N";
        String errMsg;
    }

    /**
     * Blocking SOAP call with the token "regapp"; the response text is parsed by Gson into a
     * hospital list. An exception, a null response or blank text returns null.
     */
    protected List<CWS02.HospitalData> ws02() {
        String NAMESPACE = getString(R.string.service_name_space);
        String METHOD_SPACE = getString(R.string.service_method_02);
        String HOST = getString(R.string.service_domain);
        String FILE = getString(R.string.service_file);
        String URL = getString(R.string.service_soap_action_02);
        int PORT = 443;
        String sToken = "regapp";
        List<CWS02.HospitalData> result = null;
        // SoapObject
        SoapObject request = new SoapObject(NAMESPACE, METHOD_SPACE);

        // SoapSerializationEnvelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        envelope.dotNet = true;
        // setting
        envelope.setOutputSoapObject(request);
        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(envelope);

        try {
            MyHttpsTransportSE httpsTransport = new MyHttpsTransportSE(this, sToken, HOST, PORT, FILE, 10000);
            httpsTransport.call(URL, envelope);
            if (envelope.getResponse() != null) {
                Object response = envelope.getResponse();
                if (response != null) {
                    String listString = response.toString();
                    if (listString != null && !listString.trim().isEmpty()) {
                        result = new Gson().fromJson(listString, new TypeToken<List<CWS02.HospitalData>>() {
                        }.getType());
                    }
                }
                LogUtils.d("result1", null);
            }

        } catch (Exception e) {
            LogUtils.d("@@@@", "Exception=" + e.getMessage());
        }

        return result;
    }

    /**
     * Same dialog-and-thread pattern as callCheckVersionAPI, but stores the list in mCWS02 and
     * signals mWSHandler with message 2.
     */
    protected void getWS02() {
        if (baseDialog == null) {
            baseDialog = new ProgressDialog(this);
        }

        if (!baseDialog.isShowing()) {
            baseDialog.setTitle(getString(R.string.loading));
            baseDialog.show();
            baseDialog.setContentView(R.layout.progress_layout);
        }

        new Thread() {
            public void run() {
                mCWS02 = ws02();
                mWSHandler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * Hook called on the main thread only when mCWS02 holds at least one hospital.
     */
    protected void onGetWS02() {

    }

    /**
     * Ignores messages after the activity is destroyed; a null or empty list triggers the retry
     * dialog, so retries repeat until data arrives or the user leaves.
     */
    final Handler mWSHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            if (baseDialog != null && baseDialog.isShowing()) {
                baseDialog.dismiss();
            }
            if (msg.what == 2) {

                if (mCWS02 == null || mCWS02.isEmpty()) {
                    getWS02Again();
                } else {
                    onGetWS02();
                }


            }

        }
    };

    protected void getWS02Again() {
        // The confirm button starts getWS02 again and the leave button finishes the activity.
        showDialog(this, "無法取得醫院資訊，請檢查網路連線後再試一次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWS02();
            }
        }, "確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, "離開");
    }

    /**
     * Not cancelable, so the user must pick a button; both listeners must be non-null because the
     * wrappers call them directly.
     */
    public static void showDialog(Context context, String message,
                                  final DialogInterface.OnClickListener listener1,
                                  String positiveText,
                                  final DialogInterface.OnClickListener listener2,
                                  String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener1.onClick(dialog, which);
            }
        });

        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener2.onClick(dialog, which);
            }
        });

        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

}
