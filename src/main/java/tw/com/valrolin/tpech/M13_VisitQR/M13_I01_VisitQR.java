/*
 * Shows the visitor passes saved on the device as swipeable QR pages and lets the user add, edit
 * and delete them. The spinner chooses a visit purpose; getData loads the matching serialized map
 * from shared preferences into hmyVisiter and visitQRList, and a freshly built MyPageAdapter draws
 * one page per list element. For an ordinary visitor pass the page encrypts a JSON payload locally
 * and draws it as a QR. For a sick-visit (探病) pass the QR comes from the server: selecting a page
 * starts CheckAppointment on a worker thread, mListener forwards the reply as a Message, and
 * handler draws the returned code. Deleting a sick-visit pass first calls DelVisit and drops the
 * local copy only if that call succeeds.
 */
package tw.com.valrolin.tpech.M13_VisitQR;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tw.com.valrolin.tpech.BaseFragmentActivity;
import tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CCheckAppointment;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CVisitRQ;
import tw.com.valrolin.tpech.M13_VisitQR.dataclass.CVisitRQSick;
import tw.com.valrolin.tpech.M17_Escort_Remind.ICallback;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.ObjectSerializer;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.MySoapObject;

public class M13_I01_VisitQR extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Index 0 is the placeholder prompt, and index 11 pairs with an empty name; both map to "Z".
     * The code at the spinner's index becomes the "tp" field of an ordinary pass, so spinner
     * position 2 (門診) gives tp "2".
     */
    private final String[] aReasonType = {"Z", "1", "2", "3", "4", "5", "7", "A", "B", "C", "9", "Z"}; // 與 aReasonName 同索引的代碼
    private final String[] aReasonName = {"請選擇來訪目的", "急診", "門診", "陪病", "探病", "洽公", "住院(推床)", "門診(推床)", "門診(輪椅復康)",
            "門診(輪椅自行)", "其他", ""};
    /**
     * Holds the values of hmyVisiter in the map's iteration order, and page i of the pager shows
     * element i. The list is null when the chosen preference key is absent. All elements have the
     * same type, because they are loaded from a single key.
     */
    private ArrayList visitQRList;

    /**
     * Map last read from preferences. removeQR deletes ordinary passes by idNumber and sick-visit
     * passes by qrCode, so those fields are its keys.
     */
    private HashMap hmyVisiter;
    private static final int RequestCodeM13I01 = 131;
    private static final int RequestCodeM13I03 = 133;
    private ViewPager myViewPager;
    private Spinner aSpinner;
    private boolean isFirst = true;

    /**
     * These names are keys inside the shared-preferences file "myVisitQRFile"; each key holds one
     * serialized map of passes.
     */
    public static final String DataQRFile = "myVisitQR";
    public static final String DataQRFileVisitSick = "myVisitQRVisitSick";
    /**
     * Only the exact name 探病 picks the sick-visit key. Every other name, including the placeholder
     * and the empty string, picks the ordinary visitor key.
     */
    private String getDataQRFile(String type) {
        return "探病".equals(type)? DataQRFileVisitSick: DataQRFile;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.VisiterCertificate);
    }

    @Override
    protected int getLayout() {
        return R.layout.m13i01_visitqr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindUI();
        aSpinner = findViewById(R.id.sp_m13i01_reason);
        // No adapter is installed yet at this point, so the position is normally -1 and getData
        // receives "", which loads the ordinary visitor passes.
        int selected = aSpinner.getSelectedItemPosition();
        String type = "探病";
        // Stored sick-visit passes are pruned before anything is loaded, so pages dated before
        // today are never shown.
        removeExpiredData(type);
        getData(selected < 0 ? "" : aReasonName[selected]);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bridges the worker thread that runs the SOAP calls and the UI. Results and failures are
     * packed into a Bundle under "isSuccess", "msg", "apiMethod" and "result", then posted to
     * handler, which runs them on the main thread.
     */
    private M13_I03_Visitors_Sick.IApi mListener = new M13_I03_Visitors_Sick.IApi() {

        @Override
        public void showProgress() {
            showBaseProgressDialog("", "資料查詢中...");
        }

        @Override
        public void dismissProgress() {
            hideBaseProgressDialog();
        }

        // A failed call carries no apiMethod, so handler only shows the message text in a dialog.
        @Override
        public void onApiRequestFailed(String errorMessage) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("isSuccess", false);
            data.putString("msg", errorMessage);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void onApiRequestSuccess(int apiMethod, String result) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putBoolean("isSuccess", true);
            data.putInt("apiMethod", apiMethod);
            data.putString("result", result);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @Override
        public void onApiFinish() {
            hideBaseProgressDialog();
        }
    };

    /**
     * Page selection is what triggers the server request for a sick-visit pass's QR. Ordinary
     * pages carry no "sick" tag, so for them this listener does nothing.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            LogUtils.d("", "");
        }

        @Override
        public void onPageSelected(int position) {
            // Pages are tagged "sick"+index when the adapter creates them. A page that is not yet
            // instantiated yields null, and then nothing is requested.
            View page = myViewPager.findViewWithTag("sick" + String.valueOf(position));
            if (page == null) return;
            if (("sick" + position).equals(page.getTag())) {
                ImageView imageView = page.findViewById(R.id.img_p_m13i01_qr);
                if (imageView == null) return;
                // The old picture is cleared first, so the page stays blank until the new code
                // arrives or if the request fails.
                imageView.setImageResource(android.R.color.transparent);
                if (imageView.getTag() instanceof CVisitRQSick) {
                    final CVisitRQSick visitRQSick = (CVisitRQSick) imageView.getTag();
                    // The argument order must match what checkAppointment and delVisit read:
                    // patient name, bed, appointment date, time slot, visitor id.
                    handler(R.string.service_method_CheckAppointment, visitRQSick.patientName,
                            visitRQSick.patBid, visitRQSick.dateAppAD, visitRQSick.timeSW,
                            visitRQSick.visitorId);
                    return;
                }
            }
            LogUtils.d("", "");
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * apiMethod is a string resource id used as the switch key. The progress dialog is shown here
     * on the calling thread; handler dismisses it when a result message arrives.
     */
    private void handler(final int apiMethod, final String... params) {
        mListener.showProgress();
        // The network work runs off the main thread, so results reach the UI only through
        // mListener and handler.
        new Thread() {
            @Override
            public void run() {
                switch (apiMethod) {
                    case R.string.service_method_CheckAppointment:
                        checkAppointment(params);
                        break;
                    case R.string.service_method_DelVisit:
                        delVisit(params);
                        break;
                }
            }
        }.start();
    }

    /**
     * 院內探病－檢查預約
     * @param params strPat_Name 姓名,strPat_BID 床號, strDateApp 為預約日期,strTime_SW 為上下午, strVIT_ID
     */
    private void checkAppointment(String... params) {
        MySoapObject request = new MySoapObject(getString(R.string.service_name_space), getString(R.string.service_method_CheckAppointment));
        request.addProperty("strPat_Name", params[0]);
        request.addProperty("strPat_BID", params[1]);
        request.addProperty("strDateApp", params[2]);
        request.addProperty("strTime_SW", params[3]);
        request.addProperty("strVIT_ID", params[4]);

        // Runs on the worker thread started by handler(int, String...). Its outcome arrives
        // through mListener's success or failure callback and is drawn in handler under the
        // CheckAppointment case.
        M13_I03_Visitors_Sick.getSoapObjectResults(mListener, this, request, getString(R.string.service_file_Tpech_STATION_IO), getString(R.string.service_soap_action_CheckAppointment), R.string.service_method_CheckAppointment);
        LogUtils.d("", "");
    }

    private void bindPages() {
        myViewPager = findViewById(R.id.vp_m13i01_qr);
        // Installing a new adapter rebuilds every page. PagerAdapter's default getItemPosition
        // would otherwise keep the existing pages after a data change.
        myViewPager.setAdapter(new MyPageAdapter(this));
        // The listener is removed before it is added, so repeated calls to bindPages leave exactly
        // one registration.
        myViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        myViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * A position of -1 rebuilds the pages without requesting a QR. A non-negative position calls
     * onPageSelected directly, because setting an adapter does not fire that callback.
     */
    private void resetViewPagerAdapter(int position) {
        myViewPager.setAdapter(new MyPageAdapter(this));
        myViewPager.setVisibility(View.VISIBLE);
        if (position >= 0) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    private void initUI() {
        View rightButton = findViewById(R.id.button_right_1);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        bindPages();
        Spinner spinner = findViewById(R.id.sp_m13i01_reason);
        // Setting the adapter normally delivers an initial selection of position 0, which hides
        // the pager.
        spinner.setAdapter(new ArrayAdapter(this, R.layout.sp_m13i01_reason, aReasonName));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getData(aReasonName[position]);
                ViewPager viewPager = findViewById(R.id.vp_m13i01_qr);
                // Position 0 is the placeholder prompt, so no passes are shown for it.
                if (position == 0) {
                    viewPager.setVisibility(View.INVISIBLE);
                } else {
                    // When the chosen purpose has no saved passes, the matching registration
                    // screen opens at once instead of an empty pager.
                    if (visitQRList == null || visitQRList.size() == 0) {
                        if (aReasonName[position].equals("探病")) {
                            goSick();
                        } else {
                            goM13I01Visiter(-1);
                        }
                        viewPager.setVisibility(View.INVISIBLE);
                    } else {
                        resetViewPagerAdapter(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.button_back).setOnClickListener(this);

    }

    /**
     * Whatever type is passed, only the stored sick-visit passes are pruned.
     */
    private void removeExpiredData(String type) {
        removeExpiredSickPasses();
    }

    private void getData(String type) {
        SharedPreferences pref = getSharedPreferences("myVisitQRFile", MODE_PRIVATE);
        String dataQRFile = getDataQRFile(type);
        // A missing key leaves visitQRList null. The adapter then reports zero pages and the
        // spinner listener opens a registration screen.
        if (!pref.contains(dataQRFile)) {
            visitQRList = null;
            return;
        }
        // Both branches read the chosen key. If deserializing fails, an empty map is used, so the
        // page list becomes empty rather than stale.
        try {
            if (DataQRFile.equals(dataQRFile)) {
                hmyVisiter = (HashMap) ObjectSerializer.deserialize(pref.getString(dataQRFile, ObjectSerializer.serialize(new HashMap())));
            } else {
                hmyVisiter = (HashMap) ObjectSerializer.deserialize(pref.getString(dataQRFile, ObjectSerializer.serialize(new HashMap())));
            }
        } catch (Exception e) {
            e.printStackTrace();
            hmyVisiter = new HashMap();
        }

        if (DataQRFile.equals(dataQRFile)) {
            visitQRList = new ArrayList(hmyVisiter.values());
            for (int i = 0; i < visitQRList.size(); i++) {
                CVisitRQ visitRQ = (CVisitRQ) visitQRList.get(i);
                LogUtils.d("id", visitRQ.idNumber);
                LogUtils.d("name", visitRQ.name);
                LogUtils.d("tel", visitRQ.tel);
            }

        }else {
            visitQRList = new ArrayList(hmyVisiter.values());
            // The pass objects are copied into a separate list so the loop below can remove
            // elements by index from visitQRList through removeQR, while the indices in the copy
            // stay the same.
            ArrayList<CVisitRQSick> visitRQSickArrayList = new ArrayList<>();
            for (CVisitRQSick visitRQSick : (ArrayList<CVisitRQSick>) visitQRList
                    ) {
                visitRQSickArrayList.add(visitRQSick);
            }

            // 由後往前移除，避免刪除後索引位移
            for (int i = visitRQSickArrayList.size() - 1; i >= 0; i--) {
                if (visitRQSickArrayList.get(i) instanceof CVisitRQSick) {
                    Date appDate = CCommon.stringToDate(visitRQSickArrayList.get(i).dateAppAD,  "yyyy/MM/dd");
                    Date todayDate = CCommon.stringToDate(CCommon.dateToString(Calendar.getInstance().getTime(), "yyyy/MM/dd"), "yyyy/MM/dd");
                    // Both dates are reduced to yyyy/MM/dd, so a pass dated today compares equal
                    // and stays. Only a date strictly before today is removed.
                    if (appDate.compareTo(todayDate) < 0) {
                        // rebindPages is false because this runs on the main thread and the caller
                        // rebuilds the pager afterwards. Each removal is written to storage right
                        // away.
                        removeQR(i, false);
                    }
                }
            }
        }
        Log.d("visitQRList", String.valueOf(visitQRList.size()));
    }

    /**
     * 開啟探病登記畫面
     */
    private void goSick() {
        Bundle aBundle = new Bundle();
        Intent aIntent = new Intent();
        aIntent.putExtras(aBundle);
        // The activity is opened for a result, and onActivityResult reloads the pages when it
        // reports a new appointment.
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aIntent.setClass(this, M13_I03_Visitors_Sick.class);
        startActivityForResult(aIntent, RequestCodeM13I03);
    }


    /**
     * 重設訪客證
     */
    private void goM13I01Visiter(int iEdit) {
        Bundle aBundle = new Bundle();
        // Carries the page index to edit when the name button is tapped. The add paths pass -1.
        aBundle.putInt("iEdit", iEdit);
        Intent aIntent = new Intent();
        aIntent.putExtras(aBundle);
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        aIntent.setClass(this, M13_I02_Visiter.class);
        startActivityForResult(aIntent, RequestCodeM13I01);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        final Bundle extras = data.getExtras();
        switch (requestCode) {
            case RequestCodeM13I01:
                // The visitor screen must report "addVisitor" as true; the pages are then reloaded
                // and the pager returns to page 0.
                if (!extras.getBoolean("addVisitor", false)) return;
                getData(aReasonName[aSpinner.getSelectedItemPosition()]);
                resetViewPagerAdapter(0);
                break;
            case RequestCodeM13I03:
                // The flag is looked up under the text of the TryAppointment method name resource.
                // "mapK" carries the map key of the new pass, which is its qrCode.
                if (!extras.getBoolean(getString(R.string.service_method_TryAppointment), false)) return;
                final String key = extras.getString("mapK", "");
                getData(aReasonName[aSpinner.getSelectedItemPosition()]);
                // The pages are rebuilt without a selection here; the QR is requested only after
                // the new pass's index has been found.
                resetViewPagerAdapter(-1);
                int selected = 0;
                if (hmyVisiter != null) {
                    int count = 0;
                    // entrySet and values of the same unchanged HashMap iterate in the same order,
                    // so the count at the matching key equals the page index of the new pass. If
                    // no key matches, page 0 is used.
                    for (Object oKV : hmyVisiter.entrySet()) {
                        Map.Entry<String, CVisitRQSick> kV = (Map.Entry<String, CVisitRQSick>) oKV;
                        LogUtils.d("kkk:", key);
                        LogUtils.d("k:", kV.getKey());
                        LogUtils.d("v:", kV.getValue());
                        LogUtils.d("count", String.valueOf(count));
                        if (key.equals(kV.getKey())) {
                            LogUtils.d("a", "break");
                            selected = count;
                            break;
                        }
                        count++;
                    }
                    // Once the new pages are laid out the pager moves to the new pass; selecting
                    // its page fetches its QR.
                    final int page = selected;
                    myViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            // setCurrentItem fires onPageSelected only when the page actually
                            // changes. When the target is already current, the listener is called
                            // directly so the QR is still requested.
                            if (myViewPager.getCurrentItem() == page) {
                                mOnPageChangeListener.onPageSelected(page);
                            } else {
                                myViewPager.setCurrentItem(page, false);
                            }
                        }
                    });
                }
                LogUtils.d("setCurrentItem", String.valueOf(selected));
                break;
            default:
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_right_1:
                int position = aSpinner.getSelectedItemPosition();
                // The add button follows the spinner. On 探病 it opens sick-visit registration; on
                // any other purpose it opens the visitor editor for a new pass.
                if (position >= 0 && "探病".equals(aReasonName[position])) {
                    goSick();
                } else {
                    goM13I01Visiter(-1);
                }
                break;
            case R.id.button_back:
                finish();
                break;
        }
    }

    /**
     * Encrypts the UTF-8 bytes with CCommon.encodeByAES, using the key text from CCommon.getK,
     * then Base64-encodes the result with the DEFAULT flags, which add line breaks.
     */
    public static String AES256Encode(String str) throws NullPointerException {
        // Null or empty input returns null.
        if (str == null || str.length() == 0) return null;
        byte[] res = null;
        String resStr = "";
        try {
            byte[] buff = str.getBytes("UTF8");
            CCommon aCommon = new CCommon();
            res = CCommon.encodeByAES(aCommon.getK().getBytes("UTF8"), buff);

            resStr = Base64.encodeToString(res, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resStr;
    }

    /**
     * 移除已過期的探病訪客證
     */
    private void removeExpiredSickPasses() {
        // Works on storage directly, independent of hmyVisiter, and rewrites the whole sick-visit
        // map under its key.
        try {
            SharedPreferences pref = getSharedPreferences("myVisitQRFile", MODE_PRIVATE);
            HashMap myVisitorSick = (HashMap) ObjectSerializer.deserialize(pref.getString("myVisitQRVisitSick", ObjectSerializer.serialize(new HashMap())));
            // The map is copied into a ConcurrentHashMap so entries can be removed while its key
            // set is being iterated, without a ConcurrentModificationException. ConcurrentHashMap
            // rejects null keys or values, so such an entry makes putAll throw.
            ConcurrentHashMap<String, CVisitRQSick> visitor = new ConcurrentHashMap<>();
            visitor.putAll(myVisitorSick);
            Iterator iterator = visitor.keySet().iterator();
            while (iterator.hasNext()) {
                String k = (String) iterator.next();
                CVisitRQSick visitRQSick = visitor.get(k);
                if (visitRQSick == null) continue;
                Date appDate = CCommon.stringToDate(visitRQSick.dateAppAD, "yyyy/MM/dd");
                Date todayDate = CCommon.stringToDate(CCommon.dateToString(Calendar.getInstance().getTime(), "yyyy/MM/dd"), "yyyy/MM/dd");
                // A pass dated yesterday is removed; a pass dated today compares equal and is
                // kept.
                if (appDate.compareTo(todayDate) < 0) {
                    visitor.remove(k);
                }
                LogUtils.d("", "");
            }

            SharedPreferences.Editor editor = pref.edit();
            HashMap<String, CVisitRQSick> newVisitor = new HashMap<>();
            newVisitor.putAll(visitor);
            editor.putString("myVisitQRVisitSick", ObjectSerializer.serialize(newVisitor));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one page from visitQRList and hmyVisiter and then writes the whole map back, so the
     * list and the map stay in step.
     */
    private void removeQR(int currentItem, boolean rebindPages) {
        // An index past the end, or data that is not loaded, leaves everything unchanged.
        if (visitQRList == null || hmyVisiter == null || currentItem >= visitQRList.size()) return;
        String key;
        if (visitQRList.get(currentItem) instanceof CVisitRQ) {
            CVisitRQ visitRQ = (CVisitRQ) visitQRList.get(currentItem);
            hmyVisiter.remove(visitRQ.idNumber);
            key = DataQRFile;
        } else if (visitQRList.get(currentItem) instanceof CVisitRQSick) {
            CVisitRQSick visitRQSick = (CVisitRQSick) visitQRList.get(currentItem);
            // Sick-visit passes are keyed by their qrCode; ordinary passes are keyed by idNumber.
            hmyVisiter.remove(visitRQSick.qrCode);
            key = DataQRFileVisitSick;
        } else {
            key = "";
        }

        // An element of another type leaves the list and storage untouched.
        if (TextUtils.isEmpty(key)) return;

        // Removing by int index shifts every later element down by one. This is why callers that
        // loop over the list walk from the end.
        visitQRList.remove(currentItem);

        SharedPreferences.Editor editor = getSharedPreferences("myVisitQRFile", MODE_PRIVATE).edit();
        try {
            editor.putString(key, ObjectSerializer.serialize(hmyVisiter));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();

        // true is used when the caller needs the pager rebuilt, which is posted to the UI thread.
        if (rebindPages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindPages();
                }
            });
        }

    }

    /**
     * Runs on the worker thread. params[5] is the page index as text; it is parsed only after the
     * server confirms the deletion.
     */
    private void delVisit(final String... params) {
        MySoapObject request = new MySoapObject(getString(R.string.service_name_space), getString(R.string.service_method_DelVisit));
        request.addProperty("strPat_Name", params[0]);
        request.addProperty("strPat_BID", params[1]);
        request.addProperty("strDateApp", params[2]);
        request.addProperty("strTime_SW", params[3]);
        request.addProperty("strVIT_ID", params[4]);
        M13_I03_Visitors_Sick.getSoapObjectResults(mListener, this, request, getString(R.string.service_file_Tpech_STATION_IO), getString(R.string.service_soap_action_DelVisit), R.string.service_method_DelVisit, new M13_I03_Visitors_Sick.ICallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local pass is removed and the pager rebuilt only after DelVisit
                        // succeeds, so a failed call keeps the pass on the device.
                        removeQR(Integer.parseInt(params[5]), true);
                    }
                });
            }
        });

    }

    /**
     * Uses the Looper of the thread that creates the activity, so every result from the worker
     * threads is handled on the main thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mListener.dismissProgress();
            Bundle bundle = msg.getData();
            // The progress dialog is dismissed before this branch, so it closes on success and on
            // failure alike.
            if (bundle.getBoolean("isSuccess")) {
                int apiMethod = bundle.getInt("apiMethod");
                String result = bundle.getString("result");
                Gson aGson = new GsonBuilder().create();
                switch (apiMethod) {
                    case R.string.service_method_CheckAppointment:
                        CCheckAppointment cCheckAppointment = aGson.fromJson(result, CCheckAppointment.class);
                        // An empty or malformed reply leaves the page blank, with no message
                        // shown.
                        if (cCheckAppointment == null || cCheckAppointment.getResultList() == null || cCheckAppointment.getResultList().isEmpty() || cCheckAppointment.getResultList().get(0) == null) {
                            return;
                        }

                        LogUtils.d("", "");

                        // The code goes to whichever sick-visit page is current when the reply
                        // arrives.
                        View selectSickView = myViewPager.findViewWithTag("sick" + String.valueOf(myViewPager.getCurrentItem()));
                        if (selectSickView == null) break;

                        ImageView qrView = selectSickView.findViewById(R.id.img_p_m13i01_qr);
                        LogUtils.d("AES Source", cCheckAppointment.getResultList().get(0).getQrCode());

                        String content = cCheckAppointment.getResultList().get(0).getQrCode();

                        LogUtils.d("AES", content);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = null;
                        try {
                            // The first result's qrCode is drawn unchanged, without AES256Encode,
                            // as a 640 by 640 QR.
                            bitmap = barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, 640, 640);
                            qrView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        break;
                    // After a deletion, page 0 is selected again so its sick-visit QR is fetched
                    // again.
                    case R.string.service_method_DelVisit:
                        mOnPageChangeListener.onPageSelected(0);
                        break;
                }


            } else {
                // The text passed to onApiRequestFailed is shown in a dialog.
                showMessageDlg("", bundle.getString("msg"));
            }
        }
    };

    /**
     * Reads visitQRList from the enclosing activity on every call. A new instance is created
     * whenever the data changes, instead of notifying the adapter.
     */
    private class MyPageAdapter extends PagerAdapter {
        private Context mContext;

        public MyPageAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // When there is no data, the blank layout is returned without being added to the
            // container.
            View view = inflater.inflate(R.layout.p_m13i01_qr, null);
            if (visitQRList == null || visitQRList.size() == 0) return view;
            Button buttonName = view.findViewById(R.id.btn_p_m13i01_name);
            Spinner reason = M13_I01_VisitQR.this.findViewById(R.id.sp_m13i01_reason);
            final TableLayout sicklayout = view.findViewById(R.id.table1);
            sicklayout.setVisibility(View.GONE);
            String str = "";
            // The type of element 0 decides how every page is drawn, because a loaded list holds a
            // single type.
            if (visitQRList.get(0) instanceof CVisitRQ) {
                CVisitRQ visitRQ = (CVisitRQ) visitQRList.get(position);
                buttonName.setText(AppHelper.Companion.maskText(visitRQ.name));
                // Built by string concatenation without escaping. tp is the code of the purpose
                // selected now, not the one in use when the pass was saved.
                str = "{\"pid\":\"" + visitRQ.idNumber + "\",\"pname\":\"" + visitRQ.name + "\",\"ptel\":\"" + visitRQ.tel + "\",\"tp\":\"" + aReasonType[reason.getSelectedItemPosition()] + "\"}";
            } else if (visitQRList.get(0) instanceof CVisitRQSick) {
                CVisitRQSick visitRQSick = (CVisitRQSick) visitQRList.get(position);
                buttonName.setText(AppHelper.Companion.maskText(visitRQSick.visitorId));
                LogUtils.d("currentPage", String.valueOf(myViewPager.getCurrentItem()));

                // A sick-visit page draws no local QR. Its code is requested from the server when
                // the page is selected.
                str = visitRQSick.qrCode;

                sicklayout.setVisibility(View.VISIBLE);
                TextView tv_name = view.findViewById(R.id.tv_name);
                TextView tv_bed = view.findViewById(R.id.tv_bed);
                TextView tv_visit_date = view.findViewById(R.id.tv_visit_date);
                TextView tv_period = view.findViewById(R.id.tv_period);
                tv_name.setText(visitRQSick.patientName);
                tv_bed.setText(visitRQSick.patBid);
                tv_visit_date.setText(visitRQSick.dateApp);
                tv_period.setText(visitRQSick.period);
            }
            LogUtils.d("AES Source", str);
            String content = AES256Encode(str);
            LogUtils.d("AES", content);

            ImageView qrView = view.findViewById(R.id.img_p_m13i01_qr);
            // The page tag and the pass stored on the image view are what onPageSelected and
            // handler use to find the page and send the CheckAppointment request.
            if (visitQRList.get(0) instanceof CVisitRQSick) {
                CVisitRQSick visitRQSick = (CVisitRQSick) visitQRList.get(position);
                view.setTag("sick" + position);
                qrView.setTag(visitRQSick);
            } else {
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                try {
                    Bitmap bitmap = barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, 640, 640);
                    qrView.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            view.findViewById(R.id.btn_p_m13i01_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessageDlg("", "是否刪除訪客證？", new ICallback() {
                        @Override
                        public void onClickListener() {
                            // Ordinary passes are deleted only on the device. Sick-visit passes go
                            // through DelVisit, with the page index added as the sixth parameter.
                            if (visitQRList == null || !(visitQRList.get(0) instanceof CVisitRQSick)) {
                                removeQR(position, true);
                                return;
                            }
                            CVisitRQSick visitRQSick = (CVisitRQSick) visitQRList.get(position);
                            handler(R.string.service_method_DelVisit, visitRQSick.patientName,
                                    visitRQSick.patBid, visitRQSick.dateAppAD, visitRQSick.timeSW,
                                    visitRQSick.visitorId, String.valueOf(position));
                        }
                    });
                }
            });
            buttonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ordinary passes can be edited. Tapping a sick-visit name does nothing.
                    if (visitQRList != null && visitQRList.get(0) instanceof CVisitRQSick) {
                        LogUtils.d("", "");
                        return;
                    }
                    goM13I01Visiter(position);
                }
            });
            ViewPager viewPager = (ViewPager) container;
            // Index 0 only affects the order of child views; the pager places each page by the
            // index ViewPager asked for.
            viewPager.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager viewPager = (ViewPager) container;
            View view = (View) object;
            viewPager.removeView(view);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return visitQRList != null ? visitQRList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough.
            return view == object;
        }


    }
}
