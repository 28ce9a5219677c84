/*
 * Shows the registration schedule for one hospital department: the activity puts the department
 * name in its title bar and hosts an interval fragment that fetches the bookable date range from a
 * SOAP service on a background HandlerThread, splits it into week-long intervals, and fills a
 * spinner with them. Picking an interval swaps in a RegisterTimeWeekFragment for that week. The
 * activity keeps per-interval caches of date and day lists indexed by spinner position; the
 * fragment sizes them through iniDateDayList before it hands the spinner its items, so later get
 * and set calls by index find arrays of the right length.
 */
package tw.com.valrolin.tpech.register;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.MyHttpsTransportSE;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

/**
 * Holds the interval fragment and the shared per-interval caches; the back button simply finishes
 * the activity.
 */
public class RegisterTimeActivity extends MyFragmentActivity implements View.OnClickListener {

    /**
     * One slot per interval, indexed by spinner position; stays null until iniDateDayList runs,
     * and each slot stays null until setDateList stores a list for it.
     */
    private List<String[]>[]             mAllDateList;
    /**
     * Parallel to mAllDateList with the same indexing; each slot stays null until setDayList
     * stores a list for it.
     */
    private List<List<String[][]>>[]     mAllDayList;

    @Override
    protected int getLayout() {
        return R.layout.registertime;
    }

    @Override
    protected String getViewTitle() {
        return super.getViewTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry extras, or bun is null and the getString calls throw; the
        // four keys are passed unchanged to the interval fragment.
        Bundle bun = this.getIntent().getExtras();
        String hospital_id = bun.getString("HOSP_ID");
        String hospital_name = bun.getString("HOSP_NAME");
        String department_id = bun.getString("HDEPT_CODE");
        String department_name = bun.getString("HDEPT_NAME");

        TextView textView_title = this.findViewById(R.id.textView_title);
        textView_title.setText(department_name);
        this.findViewById(R.id.button_back).setOnClickListener(this);

        Fragment fragment = RegisterIntervalFragment.newInstance(hospital_id, hospital_name, department_id, department_name);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout_interval, fragment, "RegisterIntervalFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    /**
     * Replaces both cache arrays with empty ones of the given length, discarding anything cached
     * before; it must run before any set or get call, which index these arrays and would otherwise
     * hit null.
     */
    public void iniDateDayList(int intervalNumber) {
        this.mAllDateList = new List[intervalNumber];
        this.mAllDayList = new List[intervalNumber];
    }

    /**
     * The index must lie in 0 to intervalNumber-1 as sized by iniDateDayList, or the array store
     * throws.
     */
    public void setDateList(int intervalIndex, List<String[]> dateList) {
        this.mAllDateList[intervalIndex] = dateList;
    }

    public void setDayList(int intervalIndex, List<List<String[][]>> dayList) {
        this.mAllDayList[intervalIndex] = dayList;
    }

    /**
     * Returns null for an interval whose list has not been stored yet; onItemSelected passes that
     * null straight on to the week fragment.
     */
    public List<String[]> getDateList(int intervalIndex) {
        return this.mAllDateList[intervalIndex];
    }

    public List<List<String[][]>> getDayList(int intervalIndex) {
        return this.mAllDayList[intervalIndex];
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                this.finish();
                break;
        }
    }



    /**
     * Loads the interval list once on a background thread, with delayed retries, then posts the
     * display strings to ViewUpdateHandler on the main thread; a failure shows an alert, and
     * closing the alert reveals the message panel where the retry button starts a fresh round.
     */
    public static class RegisterIntervalFragment extends Fragment implements Runnable, View.OnClickListener, OnDialogFragmentListener, AdapterView.OnItemSelectedListener {

        private String                      mServiceNameSpace;
        private String                      mServiceDomain;
        private String                      mServiceFile;
        private String                      mServiceMethod;
        private String                      mServiceAction;

        /**
         * Both defaults are overwritten from integer resources in onCreate, so they apply only
         * until then.
         */
        private int                         mReconectMaxCount                 = 3;
        private int                         mNetDelayMilliseconds             = 1000;
        /**
         * Counts failed calls in the current round; run compares it to mReconectMaxCount, and the
         * retry button resets it to zero.
         */
        private byte                        mCurrentCount                     = 0;

        private String                      mHospitalID;
        private String                      mDepartmentID;
        private String                      mHospitalName;
        private String                      mDepartmentName;

        /**
         * Each entry is a {start, end} pair, first in yyyy/MM/dd form and then rewritten in place
         * by run into the seven-digit form the service uses.
         */
        private List<String[]>              mIntervalList;

        /**
         * mThread and mThreadHandler are created together and torn down together at the end of run
         * and in onDestroy, so a null mThread tells run the fragment is gone.
         */
        private HandlerThread               mThread;
        private Handler                     mThreadHandler;
        private ViewUpdateHandler           mViewUpdate;

        public static RegisterIntervalFragment newInstance(String hospital_id, String hospital_name, String department_id, String department_name) {
            Bundle bundle = new Bundle();

            bundle.putString("HOSP_ID", hospital_id);
            bundle.putString("HOSP_NAME", hospital_name);
            bundle.putString("HDEPT_CODE", department_id);
            bundle.putString("HDEPT_NAME", department_name);

            RegisterIntervalFragment registertimeIntervalFragment = new RegisterIntervalFragment();
            registertimeIntervalFragment.setArguments(bundle);

            return registertimeIntervalFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Resources resources = this.getResources();
            this.mServiceNameSpace = resources.getString(R.string.service_name_space);
            this.mServiceDomain = resources.getString(R.string.service_domain);
            this.mServiceFile = resources.getString(R.string.service_file);
            this.mServiceMethod = this.getString(R.string.service_method_10);
            this.mServiceAction = this.getString(R.string.service_soap_action_10);
            this.mReconectMaxCount = resources.getInteger(R.integer.reconnect_max_count);
            this.mNetDelayMilliseconds = resources.getInteger(R.integer.net_delay_milliseconds);

            Bundle bundle = this.getArguments();
            this.mHospitalID = bundle.getString("HOSP_ID");
            this.mHospitalName = bundle.getString("HOSP_NAME");
            this.mDepartmentID = bundle.getString("HDEPT_CODE");
            this.mDepartmentName = bundle.getString("HDEPT_NAME");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.registertime_interval, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Built here on the main thread, so the handler is bound to the main looper and its
            // handleMessage may touch views.
            this.mViewUpdate = new ViewUpdateHandler(this);
            this.mIntervalList = new ArrayList<String[]>();

            Spinner spinner = this.getView().findViewById(R.id.spinner_interval);
            spinner.setOnItemSelectedListener(this);
            this.getView().findViewById(R.id.button_retry).setOnClickListener(this);

            // Without a network no thread is started; only the alert appears, and the user must
            // use the retry button later.
            if (SystemService.isNetworkEnable(this.getActivity())) {
                this.mThread = new HandlerThread("register interval");
                this.mThread.start();

                this.mThreadHandler = new Handler(this.mThread.getLooper());
                // Posts the fragment itself as the Runnable, so run executes on the worker looper
                // rather than the UI thread.
                this.mThreadHandler.post(this);
            } else {
                this.ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, this.getString(R.string.no_network), this.getString(R.string.confirm));
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes a pending delayed retry before quitting the looper, so no further attempt
            // runs after the fragment is destroyed.
            if (this.mThreadHandler != null) {
                this.mThreadHandler.removeCallbacks(this);
                this.mThreadHandler = null;
            }
            if (this.mThread != null) {
                this.mThread.quit();
                this.mThread = null;
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_retry:
                    if (SystemService.isNetworkEnable(this.getActivity())){
                        View frameLayout_loading = this.getView().findViewById(R.id.frameLayout_loading);
                        View progressBar_loading = frameLayout_loading.findViewById(R.id.progressBar_loading);
                        progressBar_loading.setVisibility(View.VISIBLE);

                        View linearLayout_message = frameLayout_loading.findViewById(R.id.linearLayout_message);
                        linearLayout_message.setVisibility(View.GONE);

                        // A new round gets the full number of attempts.
                        this.mCurrentCount = 0;

                        // run tears down the thread and handler when it finishes, so both are
                        // rebuilt here when missing.
                        if (this.mThread == null) {
                            this.mThread = new HandlerThread("department list");
                        }

                        // HandlerThread.start may only be called once, so it is skipped when the
                        // thread is already running.
                        if (!this.mThread.isAlive()) {
                            this.mThread.start();
                        }

                        if (this.mThreadHandler == null) {
                            this.mThreadHandler = new Handler(this.mThread.getLooper());
                        }

                        this.mThreadHandler.post(this);
                    }
                    break;
            }
        }

        @Override
        public void onDialogFragmentClick(int type, int which, String message) {

            View frameLayout_loading = this.getView().findViewById(R.id.frameLayout_loading);
            View progressBar_loading = frameLayout_loading.findViewById(R.id.progressBar_loading);
            progressBar_loading.setVisibility(View.GONE);

            View linearLayout_message = frameLayout_loading.findViewById(R.id.linearLayout_message);
            linearLayout_message.setVisibility(View.VISIBLE);
            TextView textView_message = frameLayout_loading.findViewById(R.id.textView_message);
            textView_message.setText(message);
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes both mIntervalList and the activity caches, which line up because
            // iniDateDayList was sized from the same list.
            String[] date = this.mIntervalList.get(i);

            List<String[]> dateList = null;
            List<List<String[][]>> dayList = null;

            if (RegisterTimeActivity.class.isInstance(this.getActivity())) {
                dateList = ((RegisterTimeActivity)this.getActivity()).getDateList(i);
                dayList = ((RegisterTimeActivity)this.getActivity()).getDayList(i);
            }

            Fragment fragment = RegisterTimeWeekFragment.newInstance(i, this.mHospitalID, this.mHospitalName,
                    this.mDepartmentID, this.mDepartmentName, date[0], date[1], dateList, dayList);
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The tag carries the interval index, so each week fragment can be told apart,
            // although replace shows only one at a time in frameLayout_week.
            fragmentTransaction.replace(R.id.frameLayout_week, fragment, "RegisterTimeWeekFragment" + i);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }

        @Override
        public void run() {
            // The request has no properties, so the envelope carries only the method call.
            SoapObject request = new SoapObject(this.mServiceNameSpace, this.mServiceMethod);
            SoapSerializationEnvelope out = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            out.setOutputSoapObject(request);
            (new MarshalBase64()).register(out);

            String response = null;

            try {
                MyHttpsTransportSE httpTransport = new MyHttpsTransportSE(this.getContext(), "regapp", this.mServiceDomain, 443, this.mServiceFile, 15000);
                httpTransport.call(this.mServiceAction, out);
                // A null response leaves response null, and that counts as a failed attempt in the
                // retry logic below.
                if (out.getResponse() != null){
                    response = out.bodyIn.toString();
                }
            }
            catch (Exception e) {
                Log.d("@@@@", "Exception=" + e.getMessage());
                response = null;
            }

            JSONObject jdata = null;
            if (response == null) {
                ++this.mCurrentCount;
                // With a maximum of 3, failures one and two each reschedule run after
                // mNetDelayMilliseconds and return early, keeping the thread alive; the third
                // shows the network alert and falls through with jdata null to the cleanup.
                if (this.mCurrentCount != this.mReconectMaxCount) {
                    if (this.mThread != null && this.mThreadHandler != null) {
                        this.mThreadHandler.postDelayed(this, (long)this.mNetDelayMilliseconds);
                    }
                    return;
                }

                this.ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, this.getString(R.string.net_error), this.getString(R.string.confirm));
            }
            else if (response.length() == 0 || response.contains("anyType{}")) {
                this.ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, this.getString(R.string.no_data), this.getString(R.string.confirm));
            }
            else {
                // The payload is taken as the text between the first '=' and the last ';' of the
                // response string.
                String data =  response.substring(response.indexOf("=")+1, response.lastIndexOf(";"));
                try {
                    // First tries a top-level array whose first element holds resultList, then
                    // falls back to a top-level object holding resultList; either way jdata is the
                    // first result entry.
                    JSONArray jarray = new JSONArray(data);
                    jdata = jarray.getJSONObject(0).getJSONArray("resultList").getJSONObject(0);
                } catch (JSONException e) {
                    try {
                        JSONObject jobject = new JSONObject(data);
                        jdata = jobject.getJSONArray("resultList").getJSONObject(0);
                    } catch (JSONException ex) {
                        this.ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, this.getString(R.string.data_error), this.getString(R.string.confirm));
                    }
                }
            }

            // A null mThread means onDestroy already ran, so the parsed result is dropped.
            if (this.mThread != null && jdata != null) {

                try {
                    String fromDate = jdata.getString("startDate");
                    String toDate = jdata.getString("endDate");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

                    // Dates arrive in ROC calendar form (yyyMMdd); add 1911 to get the Gregorian year
                    int fromYear = Integer.parseInt(fromDate.substring(0,3)) + 1911;
                    // Calendar months are zero-based, so the two-digit month is decreased by one.
                    int fromMonth = Integer.parseInt(fromDate.substring(3,5)) - 1;
                    int fromDay = Integer.parseInt(fromDate.substring(5,7));

                    String strToDate = toDate.substring(0,3);
                    String strToMonth = toDate.substring(3,5);
                    String strToDay = toDate.substring(5,7);

                    Calendar calendarFrom = Calendar.getInstance();
                    calendarFrom.set(fromYear, fromMonth, fromDay);

                    Calendar calendarTo = Calendar.getInstance();
                    // Copying the start instant first gives both calendars the same time of day,
                    // so before() compares whole days only.
                    calendarTo.setTimeInMillis(calendarFrom.getTimeInMillis());
                    calendarTo.set(Integer.parseInt(strToDate) + 1911, Integer.parseInt(strToMonth) - 1, Integer.parseInt(strToDay));

                    String[] interval;
                    boolean firstFlag = true;
                    boolean checkDate = false;
                    // Splits the range into weeks. Example: from 1130101 to 1130120 (2024/01/01 to
                    // 2024/01/20): first pass moves 1+6 days to 01/08, giving 01/01~01/08, then
                    // steps to 01/09; next 01/09~01/15, step to 01/16; then 01/16 plus 6 is 01/22,
                    // not before 01/20, so the last interval is 01/16~01/20 and the loop ends.
                    do {
                        interval = new String[2];
                        interval[0] = sdf.format(calendarFrom.getTime());
                        // Only the first interval gets the extra day, so it covers eight days
                        // while later ones cover seven.
                        if (firstFlag) {
                            calendarFrom.add(Calendar.DAY_OF_MONTH, 1);
                            firstFlag = false;
                        }
                        calendarFrom.add(Calendar.DAY_OF_MONTH, 6);

                        // Once the next week end reaches or passes the range end, the interval is
                        // clipped to the end date and the loop stops.
                        if (!calendarFrom.before(calendarTo)) {
                            interval[1] = sdf.format(calendarTo.getTime());
                            checkDate = true;
                        } else {
                            interval[1] = sdf.format(calendarFrom.getTime());
                            calendarFrom.add(Calendar.DAY_OF_MONTH, 1);
                        }

                        this.mIntervalList.add(interval);
                    } while(!checkDate);

                    String[] intervalContent;
                    if (this.mIntervalList.isEmpty()) {
                        this.ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, this.getString(R.string.no_register_date), this.getString(R.string.confirm));
                    } else {
                        // Display strings keep the Gregorian slash form, while the stored pairs
                        // are converted below; the two arrays share indices.
                        intervalContent = new String[this.mIntervalList.size()];
                        for (int i = 0, s = this.mIntervalList.size(); i<s; ++i) {
                            interval = this.mIntervalList.get(i);

                            intervalContent[i] = interval[0] + "~" + interval[1];

                            interval[0] = interval[0].replaceAll("/", "");
                            // Converts back to the service's form, e.g. "2024/01/08" becomes
                            // "20240108", then 2024-1911 = 113 gives "1130108".
                            interval[0] = (Integer.parseInt(interval[0].substring(0,4)) - 1911) + interval[0].substring(4);

                            interval[1] = interval[1].replaceAll("/", "");
                            interval[1] = (Integer.parseInt(interval[1].substring(0,4)) - 1911) + interval[1].substring(4);

                            this.mIntervalList.set(i, interval);
                        }

                        // Sizes the activity caches before the spinner is populated, so
                        // onItemSelected never indexes past the arrays.
                        if (RegisterTimeActivity.class.isInstance(this.getActivity())) {
                            ((RegisterTimeActivity) this.getActivity()).iniDateDayList(intervalContent.length);
                        }

                        // Message code 0 is the only one ViewUpdateHandler handles; obj carries
                        // the display strings.
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = intervalContent;
                        this.mViewUpdate.sendMessage(message);
                    }

                } catch (JSONException e) {
                    this.ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, this.getString(R.string.data_error), this.getString(R.string.confirm));
                }
            }

            // Reached after success or a final failure, but not after a rescheduled retry, which
            // returned earlier; this ends the round and frees the worker thread.
            if (this.mThreadHandler != null) {
                this.mThreadHandler.removeCallbacks(this);
                this.mThreadHandler = null;
            }
            if (this.mThread != null) {
                this.mThread.quit();
                this.mThread = null;
            }
        }

        /**
         * Only type 0 produces a dialog; other types create nothing.
         */
        private void ShowDialogFragment(byte type, String title, String message, String posBtn) {

            // Skips showing when a dialog with this tag is still attached, so repeated failures
            // never stack alerts.
            if (this.CheckDialogIsDismiss("AlertDialogFragment")) {
                AlertDialogFragment dialog = null;
                FragmentManager fragMgr = this.getFragmentManager();

                if (type == 0) {
                    dialog = AlertDialogFragment.newMessageDialog(title, message, posBtn, null);
                }

                if (dialog != null) {
                    dialog.setOnDialogFragmentListener(this);
                    dialog.show(fragMgr, "AlertDialogFragment");
                }
            }
        }

        private boolean CheckDialogIsDismiss(String tag) {
            FragmentManager fragMgr = this.getFragmentManager();
            return fragMgr.findFragmentByTag(tag) == null;
        }


        /**
         * Holds the fragment weakly, so a queued message does not keep a destroyed fragment alive;
         * messages for a missing, removing or viewless fragment are dropped.
         */
        static class ViewUpdateHandler extends Handler {

            private final WeakReference<RegisterIntervalFragment> mFragment;

            public ViewUpdateHandler(RegisterIntervalFragment Fragment) {
                mFragment = new WeakReference<RegisterIntervalFragment>(Fragment);
            }

            @Override
            public void handleMessage(Message msg) {
                RegisterIntervalFragment fragment = mFragment.get();
                if(fragment != null && !fragment.isRemoving()){
                    View view = fragment.getView();
                    if(view == null) {
                        return;
                    }

                    if (msg.what == 0) {
                        String[] intervalList = (String[])msg.obj;
                        MyAdapter intervalSpinnerAdapter = new MyAdapter(fragment.getActivity(), R.layout.spinner_item, intervalList);
                        intervalSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

                        Spinner spinner = fragment.getView().findViewById(R.id.spinner_interval);
                        // Setting the adapter leads the spinner to report its initial selection
                        // through onItemSelected, which loads the week fragment for the first
                        // interval.
                        spinner.setAdapter(intervalSpinnerAdapter);

                        // Hides the loading area and reveals the content only after the spinner
                        // has its items.
                        View frameLayout_loading = view.findViewById(R.id.frameLayout_loading);
                        frameLayout_loading.setVisibility(View.GONE);

                        View linearLayout_content = view.findViewById(R.id.linearLayout_content);
                        linearLayout_content.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        /**
         * Spinner adapter whose drop-down rows wrap and shrink their text to fit, while the closed
         * spinner uses the default view.
         */
        static class MyAdapter extends ArrayAdapter<String> {

            public MyAdapter(Context context, int resource, String[] objects) {
                super(context, resource, objects);
            }

            public MyAdapter(Context context, int resource, List<String> objects) {
                super(context, resource, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                return view;
            }

            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                final View dropDownView = super.getDropDownView(position, convertView, parent);

                // Deferred with post so the changes apply after the row is laid out; recycled rows
                // get them again each time they are bound.
                dropDownView.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = dropDownView.findViewById(R.id.textView1);
                        // Only acts when the row's textView1 exists and is a TextView; otherwise
                        // the row is left as built.
                        if (TextView.class.isInstance(view)) {
                            TextView textView1 = (TextView) view;
                            textView1.setSingleLine(false);
                            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                            // Uniform autosizing from 2 sp to 45 sp in 2 sp steps, combined with
                            // multi-line text, lets long date ranges fit the row.
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView1, 2, 45, 2, TypedValue.COMPLEX_UNIT_SP);
                        }
                   }
                });

                return dropDownView;
            }
        }

    }

}
