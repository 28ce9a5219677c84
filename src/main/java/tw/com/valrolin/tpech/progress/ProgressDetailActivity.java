/*
 * Shows the live queue for one registration session: the activity reads the session's hospital,
 * date, period, department and section from its intent and hosts a list fragment, and its refresh
 * button forwards to that fragment. The fragment runs its load on a HandlerThread. Each load first
 * calls a SOAP operation for the current number, which is posted into the list header, and then a
 * second SOAP operation for the session's entries. Those entries are parsed as JSON, paired into
 * two-cell rows with a text colour, and handed to a main-thread handler that fills the header and
 * the adapter. A non-null mThread marks a load in progress, and both run and onDestroy reset it;
 * failed calls are retried after a delay up to a configured count before an alert dialog is shown.
 */
package tw.com.valrolin.tpech.progress;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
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
import tw.com.valrolin.tpech.paymentActive.dataclass.SSLBind;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

/**
 * Screen wrapper that owns the title bar buttons and a single ProgressDetailListFragment placed in
 * frameLayout_content.
 */
public class ProgressDetailActivity extends MyFragmentActivity implements View.OnClickListener {
    /**
     * Fragment created in onCreate; the refresh button calls refresh() on it, so it must be set
     * before any click arrives.
     */
    private ProgressDetailListFragment mFragment;

    @Override
    protected int getLayout() {
        return R.layout.progressdetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Data
        String hospitalName, departmentName, doctorName, hospitalID, regDate, regSeq, departmentCode, sectionNo;
        Bundle bundle;

        super.onCreate(savedInstanceState);

        // The launching intent must carry extras; each key below is read as a string and is null
        // if the caller did not put it.
        bundle = getIntent().getExtras();

        hospitalName = bundle.getString("HOSP_NAME");
        departmentName = bundle.getString("HDEPT_NAME");
        doctorName = bundle.getString("DR_NAME");
        hospitalID = bundle.getString("HOSP_ID");
        regDate = bundle.getString("REG_DATE");
        // regSeq receives the NOON_CODE extra and is passed to newInstance in the position that is
        // stored back under NOON_CODE.
        regSeq = bundle.getString("NOON_CODE");
        departmentCode = bundle.getString("HDEPT_CODE");
        sectionNo = bundle.getString("SECT_NO");

        ((TextView) findViewById(R.id.textView_title)).setText(departmentName);
        findViewById(R.id.button_back).setOnClickListener(this);
        Button nRightBtn = findViewById(R.id.button_right_2);
        nRightBtn.setText(R.string.refresh);
        nRightBtn.setVisibility(View.VISIBLE);
        nRightBtn.setOnClickListener(this);

        mFragment = ProgressDetailListFragment.newInstance(hospitalName, departmentName, doctorName, hospitalID, regDate, regSeq, departmentCode, sectionNo);

        FragmentTransaction nFragmentTransaction = getSupportFragmentManager().beginTransaction();

        // After a configuration change the fragment manager restores the previous fragment under
        // this tag, so it is removed first to keep only one list in the container.
        Fragment nFragment = getSupportFragmentManager().findFragmentByTag("ProgressDetailListFragment");
        if (nFragment != null) {
            nFragmentTransaction.remove(nFragment);
        }
        nFragmentTransaction.add(R.id.frameLayout_content, mFragment, "ProgressDetailListFragment");
        nFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        nFragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_back) {
            finish();
        } else if (id == R.id.button_right_2) {
            // refresh() does nothing while a load is still running, so repeated taps during a load
            // are ignored.
            mFragment.refresh();
        }
    }

    /**
     * Loads and displays the queue entries and implements Runnable so the same instance can be
     * posted to its worker Handler for the first attempt and every retry.
     */
    public static class ProgressDetailListFragment extends ListFragment implements Runnable, View.OnClickListener, OnDialogFragmentListener {

        /**
         * Only a type equal to this value makes ShowDialogFragment build a dialog; other values
         * show nothing.
         */
        private static final byte dialog_Msg = 0;

        /**
         * Created on the main thread in onActivityCreated, so it runs on the main looper. It holds
         * the fragment weakly so a pending message does not keep a destroyed fragment alive.
         */
        static class ViewUpdateHandler extends Handler {
            private final WeakReference<ProgressDetailListFragment> mFragment;
            private SimpleDateFormat mDateFormat;

            public ViewUpdateHandler(ProgressDetailListFragment fragment) {
                mFragment = new WeakReference<>(fragment);
                // Refresh-time stamp uses a 24-hour clock and the device's default locale.
                mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            }

            @Override
            public void handleMessage(Message msg) {
                Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
                ProgressDetailListFragment fragment = mFragment.get();
                if (fragment != null) {
                    // Skips the update while the fragment is being removed, because its views are
                    // about to go away.
                    if (!fragment.isRemoving()) {
                        Log.d("msg.what", String.valueOf(msg.what));
                        // Only what == 0 is handled. run() sends every result, including the blank
                        // placeholder, with this code.
                        if (msg.what == 0) {
                            Log.d("test", "1");

                            Calendar calendar = Calendar.getInstance();

                            TextView nTextView = fragment.mListHeaderView.findViewById(R.id.textView_refresh);
                            nTextView.setText(mDateFormat.format(calendar.getTime()));

                            nTextView = fragment.mListHeaderView.findViewById(R.id.textView_waitNumber);
                            // arg2 is the count run() computed for the waiting-number field; it is
                            // 0 for the blank placeholder.
                            nTextView.setText(String.valueOf(msg.arg2));

                            ListItemAdapter listAdapter = (ListItemAdapter) fragment.getListAdapter();

                            Log.d("msg.obj", msg.obj.toString());
                            // An empty list is replaced by one row of two empty cells so the
                            // ListView still draws a line under the header instead of falling back
                            // to its empty view.
                            if (((List) msg.obj).size() == 0) {
                                //show one blank row when there is no data
                                List list = new ArrayList<>();
                                String twoDData[][] = new String[2][2];
                                String dataRow[] = new String[2];
                                dataRow[0] = "";
                                dataRow[1] = "";
                                twoDData[0] = dataRow;
                                twoDData[1] = dataRow;
                                list.add(twoDData);
                                listAdapter.setItem(list);
                            } else {
                                // The adapter keeps this exact list object, so a later
                                // removeItem() clears it.
                                listAdapter.setItem((List) msg.obj);
                            }
                            Log.d("msg.obj", msg.obj.toString());
                            // Required so the ListView re-queries getCount and getView after the
                            // list reference changes.
                            listAdapter.notifyDataSetChanged();
                            Log.d("test", "End");
                        }
                    }
                }
            }
        }

        /**
         * Stores the values as fragment arguments, using the same keys as the activity's extras,
         * so they survive fragment recreation and onCreate can read them back.
         */
        public static ProgressDetailListFragment newInstance(String hospitalName, String departmentName, String doctorName, String hospitalID, String regDate, String regSeq, String departmentCode, String sectionNo) {

            ProgressDetailListFragment fragment = new ProgressDetailListFragment();

            Bundle bundle = new Bundle();
            bundle.putString("HOSP_NAME", hospitalName);
            bundle.putString("HDEPT_NAME", departmentName);
            bundle.putString("DR_NAME", doctorName);
            bundle.putString("HOSP_ID", hospitalID);
            bundle.putString("REG_DATE", regDate);
            bundle.putString("NOON_CODE", regSeq);
            bundle.putString("HDEPT_CODE", departmentCode);
            bundle.putString("SECT_NO", sectionNo);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * SOAP endpoint pieces for the list request, loaded from string resources in onCreate.
         */
        private String mServiceNameSpace, mServiceDomain;
        private String mServiceFile, mServiceMethod, mServiceAction;
        //帶入的資料
        private String mHospitalName, mDepartmentName, mDoctorName, mHospitalID, mDate;
        private String mNoonCode, mDepartmentID, mSectionID;

        //網路連線
        private HandlerThread mThread;
        private Handler mThreadHandler;
        private ViewUpdateHandler mViewUpdate;
        /**
         * The defaults here are overwritten from integer resources in onCreate.
         */
        private int mReconectMaxCount = 3;
        private int mNetDelayMilliseconds = 1000;
        /**
         * Failed attempts in the current load. run() increments it before each retry decision and
         * refresh() resets it to 0.
         */
        private byte mCurrentCount = 0;
        /**
         * Inflated in onCreateView and written later by ViewUpdateHandler and by getWS17's posted
         * runnable, so those writes assume onCreateView has already run.
         */
        private View mListHeaderView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Resources nResources = getResources();
            mServiceNameSpace = nResources.getString(R.string.service_name_space);
            mServiceDomain = nResources.getString(R.string.service_domain);
            mServiceFile = nResources.getString(R.string.service_file);
            mServiceMethod = nResources.getString(R.string.service_method_08);
            mServiceAction = nResources.getString(R.string.service_soap_action_08);

            mReconectMaxCount = nResources.getInteger(R.integer.reconnect_max_count);
            mNetDelayMilliseconds = nResources.getInteger(R.integer.net_delay_milliseconds);

            // Requires the fragment to be built through newInstance; otherwise getArguments()
            // returns null and the reads below fail.
            Bundle nBundle = getArguments();
            //取得所傳遞的資料
            mHospitalName = nBundle.getString("HOSP_NAME");
            mDepartmentName = nBundle.getString("HDEPT_NAME");
            mDoctorName = nBundle.getString("DR_NAME");
            mHospitalID = nBundle.getString("HOSP_ID");

            mDate = nBundle.getString("REG_DATE");
            mNoonCode = nBundle.getString("NOON_CODE");
            mDepartmentID = nBundle.getString("HDEPT_CODE");
            mSectionID = nBundle.getString("SECT_NO");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Fills the static header fields from the arguments and attaches the header to the
            // list. Data rows arrive later through ViewUpdateHandler.
            int year;
            String regDate, regPeriod;
            View nView = inflater.inflate(R.layout.listview, container, false);
            // Inflated with no parent because ListView.addHeaderView supplies the list's own
            // layout params when the header is attached.
            mListHeaderView = inflater.inflate(R.layout.progressdetail_listheader, null);

            ((TextView) mListHeaderView.findViewById(R.id.textView_name)).setText(mHospitalName);
            ((TextView) mListHeaderView.findViewById(R.id.textView_department)).setText(mDepartmentName);
            ((TextView) mListHeaderView.findViewById(R.id.textView_section)).setText(mSectionID);
            ((TextView) mListHeaderView.findViewById(R.id.textView_doctor)).setText(mDoctorName);

            //將民國日期轉為西元
            year = Integer.parseInt(mDate.substring(0, 3)) + 1911;

            // mDate is expected as seven digits: a three-digit year to which 1911 is added, then
            // two-digit month and day, giving year/MM/dd. A shorter value makes substring throw.
            regDate = year + "/" + mDate.substring(3, 5);
            regDate += "/" + mDate.substring(5, 7);

            // Noon code "1" appends the morning label and "2" the afternoon label; any other
            // value, such as "3", appends the night label.
            if (mNoonCode.equals("1")) {
                regPeriod = getString(R.string.morning);
                regDate += regPeriod;
            } else if (mNoonCode.equals("2")) {
                regPeriod = getString(R.string.afternoon);
                regDate += regPeriod;
            } else {
                regPeriod = getString(R.string.night);
                regDate += regPeriod;
            }

            ((TextView) mListHeaderView.findViewById(R.id.tv_date)).setText(regDate);

            ListView nListView = nView.findViewById(android.R.id.list);
            // The header is added here, before onActivityCreated sets the adapter, because older
            // platform versions reject addHeaderView after setAdapter.
            nListView.addHeaderView(mListHeaderView);
            // A transparent selector stops rows from highlighting when tapped.
            nListView.setSelector(android.R.color.transparent);

            return nView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The handler must exist before run() is posted, since run() and getWS17 both send to
            // it.
            mViewUpdate = new ViewUpdateHandler(this);
            setListAdapter(new ListItemAdapter(getActivity()));

            // The layout's empty view contains the retry button, the loading spinner and the
            // message panel, which onDialogFragmentClick and refresh() switch between.
            View nEmptyView = getListView().getEmptyView();
            nEmptyView.findViewById(R.id.button_retry).setOnClickListener(this);

            // With no network, no thread is started and only the dialog is shown; its dismissal
            // then reveals the message panel with the retry button.
            if (SystemService.isNetworkEnable(getActivity())) {
                mThread = new HandlerThread("progress detail");
                mThread.start();
                mThreadHandler = new Handler(mThread.getLooper());
                // Runs run() once on the worker looper. Retries are reposted from inside run().
                mThreadHandler.post(this);
            } else {
                //show error message
                ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_network), getString(R.string.confirm));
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

            // Removes any queued retry of this Runnable and stops the looper so nothing runs
            // against a destroyed fragment.
            if (mThreadHandler != null) {
                mThreadHandler.removeCallbacks(this);
                mThreadHandler = null;
            }

            if (mThread != null) {
                mThread.quit();
                mThread = null;
            }
        }

        public void refresh() {

            if (SystemService.isNetworkEnable(getActivity())) {
                // mThread is non-null only while a load is active, because run() sets it to null
                // when it finishes. This check keeps two loads from overlapping.
                if (mThread == null) {
                    //clear line
                    ListItemAdapter listAdapter = (ListItemAdapter) getListAdapter();
                    // Empties the adapter so the list falls back to its empty view, which is then
                    // switched to the spinner.
                    listAdapter.removeItem();
                    listAdapter.notifyDataSetChanged();

                    //show waiting message
                    View nEmptyView = getListView().getEmptyView();
                    nEmptyView.findViewById(R.id.progressBar_loading).setVisibility(View.VISIBLE);
                    nEmptyView.findViewById(R.id.linearLayout_message).setVisibility(View.GONE);

                    // Gives this load the full retry budget again.
                    mCurrentCount = 0;
                    mThread = new HandlerThread("progress detail");
                    mThread.start();

                    // run() and onDestroy null mThreadHandler, so in the normal flow a new handler
                    // is created here on the new thread's looper.
                    if (mThreadHandler == null) {
                        mThreadHandler = new Handler(mThread.getLooper());
                        mThreadHandler.post(this);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The retry button lives in the empty view, so it can only be tapped after a failed or
            // empty load.
            if (v.getId() == R.id.button_retry) {
                refresh();
            }
        }


        /**
         * Called when an alert dialog is answered. It hides the spinner and shows the message
         * panel with the text the dialog hands back, which exposes the retry button.
         */
        @Override
        public void onDialogFragmentClick(int type, int which, String extraMessage) {

            //show error message
            View nEmptyView = getListView().getEmptyView();
            nEmptyView.findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
            nEmptyView.findViewById(R.id.linearLayout_message).setVisibility(View.VISIBLE);
            ((TextView) nEmptyView.findViewById(R.id.textView_message)).setText(extraMessage);
        }

        /**
         * Makes one load attempt on the worker thread. It either reposts itself after a delay, or
         * sends exactly one ViewUpdateHandler message and then tears down the worker.
         */
        @Override
        public void run() {
            // Runs first on the worker thread and has the current number written into the header
            // view on the main thread. Its return value is not used here.
            getWS17(getContext());

            SoapSerializationEnvelope nEnvelope;
            SoapObject nRequest;
            String nResult = null;
            // These are the same five session parameters that getWS17 sends, here sent to the
            // operation named in the resources.
            nRequest = new SoapObject(mServiceNameSpace, mServiceMethod);
            nRequest.addProperty("strHOSP_ID", mHospitalID);
            nRequest.addProperty("strREG_DATE", mDate);
            nRequest.addProperty("strNOON_CODE", mNoonCode);
            nRequest.addProperty("strHDEPT_CODE", mDepartmentID);
            nRequest.addProperty("strSECT_NO", mSectionID);

            Log.d(mServiceMethod + "etec", "mHospitalID: " + mHospitalID + "mDate: " + mDate + "mNoonCode: " + mNoonCode + "mDepartmentID: " + mDepartmentID + "mSectionID: " + mSectionID);

            nEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // With the dotNet flag set, ksoap2 encodes the request the way ASP.NET web services
            // expect.
            nEnvelope.dotNet = true;
            nEnvelope.setOutputSoapObject(nRequest);
            // Registers base64 marshalling so the envelope can serialize byte[] values.
            new MarshalBase64().register(nEnvelope);

            try {
                // Port 443 with a 15-second timeout. Any failure, including a timeout, is logged
                // and leaves nResult null, which counts as a failed attempt.
                MyHttpsTransportSE myHttpsTransportSE = new MyHttpsTransportSE(getContext(), "regapp", mServiceDomain, 443, mServiceFile, 15000);
                myHttpsTransportSE.call(mServiceAction, nEnvelope);

                if (nEnvelope.getResponse() != null) {
                    // The whole response body is kept as its toString form and parsed textually
                    // below rather than through SoapObject properties.
                    nResult = nEnvelope.bodyIn.toString();
                }
            } catch (Exception e) {
                Log.d("@@@@", "Exception=" + e.getMessage());
            }

            JSONObject obj = null;
            JSONArray array = null;

            // Retry example with a max count of 3: the first failure makes the count 1 and
            // reposts, the second makes it 2 and reposts, and the third equals 3, so the net_error
            // dialog is shown and the code falls through to send the blank row.
            if (nResult == null) {
                //retry until the reconnect limit is reached
                if (++mCurrentCount != mReconectMaxCount) {
                    // Checked because onDestroy may already have nulled these, in which case no
                    // retry is scheduled.
                    if (mThread != null && mThreadHandler != null) {
                        mThreadHandler.postDelayed(this, mNetDelayMilliseconds);
                    }
                    // Returning here leaves the worker thread alive for the queued retry. Cleanup
                    // happens only on the final pass.
                    return;
                }
                //show error message
                ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.net_error), getString(R.string.confirm));
            } else if (nResult.length() != 0 && (!nResult.contains("anyType{}"))) {
                // An empty body or one containing anyType{} is treated as no data. Otherwise the
                // JSON text is cut out between the first '=' and the last ';' of the body string.
                nResult = nResult.substring(nResult.indexOf("=") + 1, nResult.lastIndexOf(";"));

                try {
                    // The payload is tried as an array of entries first; if that fails it is tried
                    // as a single entry object.
                    array = new JSONArray(nResult);
                } catch (JSONException e) {
                    //not an array, try a single object
                    try {
                        obj = new JSONObject(nResult);
                    } catch (JSONException ex) {
                        ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.data_error), getString(R.string.confirm));
                    }

                }
            } else {
                //show error message
                ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_data), getString(R.string.confirm));
            }


            // Rows are built only when parsing produced data and the worker is still registered.
            // Otherwise the else branch sends a blank placeholder row.
            if (mThread != null && (array != null || obj != null)) {
                JSONObject nObject;
                // arg1 counts entries whose status matches the compared status text, and arg2
                // becomes the waiting number shown in the header.
                Message message = Message.obtain();
                message.arg1 = 0;
                message.arg2 = 0;

                String regSeq, diagnosisSW;

                List list = new ArrayList();
                String twoDData[][] = null;
                String dataRow[];

                //register detail information
                try {

                    Resources resources = getResources();
                    // A single entry becomes one row whose right cell stays null, so getView hides
                    // the second column.
                    if (array == null) {
                        regSeq = obj.getString("REG_SEQ");
                        diagnosisSW = obj.getString("DIAGNOSIS_SW");
                        twoDData = new String[2][];
                        dataRow = new String[2];
                        dataRow[0] = regSeq + ":" + diagnosisSW;

                        if (diagnosisSW.equals("未報到")) {
                            dataRow[1] = String.valueOf(resources.getColor(R.color.red));
                            message.arg1++;
                        } else {
                            dataRow[1] = String.valueOf(resources.getColor(R.color.green));
                            message.arg2++;
                        }
                        twoDData[0] = dataRow;
                        list.add(twoDData);
                    } else {
                        //two entries per row
                        twoDData = new String[2][];
                        // Entries fill alternating cells. For three entries, i = 0 and 1 fill one
                        // row that is added immediately, and i = 2 starts a new row that is added
                        // after the loop with its right cell empty.
                        for (int i = 0; i < array.length(); i++) {
                            nObject = array.getJSONObject(i);
                            regSeq = nObject.getString("REG_SEQ");

                            diagnosisSW = nObject.getString("DIAGNOSIS_SW");
                            // One-digit sequence numbers are zero-padded, so "7" becomes "07" and
                            // the columns line up.
                            if (regSeq.length() == 1) {
                                regSeq = "0" + regSeq;
                            }

                            dataRow = new String[2];
                            dataRow[0] = regSeq + ":" + diagnosisSW;
                            // The row slot is assigned before the colour is set, but dataRow is
                            // the same array, so the colour still lands in the stored cell.
                            twoDData[i % 2] = dataRow;

                            // Entries with the compared status are shown in red and counted in
                            // arg1; every other status is shown in green.
                            if (diagnosisSW.equals("未報到")) {
                                dataRow[1] = String.valueOf(resources.getColor(R.color.red));
                                message.arg1++;
                            } else {
                                dataRow[1] = String.valueOf(resources.getColor(R.color.green));
                            }

                            // A filled right cell means the pair is complete, so the row is stored
                            // and a fresh one started.
                            if (twoDData[1] != null) {
                                list.add(twoDData);
                                twoDData = new String[2][];
                            }
                        }

                        // Adds the trailing half row when the count is odd. For an even count the
                        // last row was already added inside the loop.
                        if(twoDData[0] != null && twoDData[1] == null) {
                            list.add(twoDData);
                        }
                        // For the array case the waiting number is the total entry count,
                        // regardless of status.
                        message.arg2 += array.length();
                    }

                    message.what = 0;
                    message.obj = list;
                    // Hands the rows to the main thread, where ViewUpdateHandler updates the
                    // header and the adapter.
                    mViewUpdate.sendMessage(message);
                } catch (JSONException e) {
                    //show error message
                    ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.data_error), getString(R.string.confirm));
                }

            } else {
                Log.d("test","null");
                // Sends a one-cell blank row (a 1×2 array). getView expands it into a two-cell
                // blank row the first time it draws that position.
                List list = new ArrayList();
                Message message = Message.obtain();
                String twoDData[][] = new String[1][2];
                String dataRow[] = new String[2];
                dataRow[0] = "";
                dataRow[1] = "";
                twoDData[0] = dataRow;
                list.add(twoDData);
                message.what = 0;
                message.obj = list;
                message.arg1 = 0;
                message.arg2 = 0;
                mViewUpdate.sendMessage(message);
            }

            //clear thread
            if (mThreadHandler != null) {
                // Final cleanup for this load. A null mThread lets refresh() start the next one.
                mThreadHandler.removeCallbacks(this);
                mThreadHandler = null;
            }

            if (mThread != null) {
                mThread.quit();
                mThread = null;
            }
        }

        /**
         * Shows at most one alert at a time under a fixed tag; calls made while one is still
         * showing are dropped.
         */
        private void ShowDialogFragment(byte type, String title, String message,
                                        String positiveText) {
            if (CheckDialogIsDismiss("AlertDialogFragment")) {
                FragmentManager fm = getFragmentManager();
                AlertDialogFragment newFragment = null;

                if (type == dialog_Msg) {
                    newFragment = AlertDialogFragment.newMessageDialog(title, message, positiveText, null);
                }

                if (newFragment != null) {
                    newFragment.setOnDialogFragmentListener(this);
                    newFragment.show(fm, "AlertDialogFragment");
                }
            }
        }

        /**
         * Returns true only when no fragment with this tag is attached.
         */
        private boolean CheckDialogIsDismiss(String tag) {
            if (getFragmentManager().findFragmentByTag(tag) == null) {
                return true;
            }
            return false;
        }

        /**
         * Each list element is one screen row of two cells. Each cell is {text, colour} with the
         * colour stored as the decimal string of an ARGB int, or the cell is null to hide that
         * column.
         */
        static class ListItemAdapter extends BaseAdapter {
            private LayoutInflater lLayoutInflater;
            private List<String[][]> lItemList;

            public ListItemAdapter(Context context) {
                lLayoutInflater = LayoutInflater.from(context);
            }

            public void setItem(List<String[][]> list) {
                lItemList = list;
            }

            /**
             * Clears the list object the handler passed in, then drops the reference so getCount
             * returns 0 and the empty view shows.
             */
            public void removeItem() {
                if (lItemList != null) {
                    lItemList.clear();
                }
                lItemList = null;
            }

            @Override
            public int getCount() {
                return lItemList == null ? 0 : lItemList.size();
            }

            @Override
            public Object getItem(int position) {
                return lItemList == null ? null : lItemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Uses the position as the id; -1 only when no list is set.
                return lItemList == null ? -1 : position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
                TextView textView;
                // Guards an empty or unset list, although getCount is 0 in those cases so the
                // ListView should not ask for a row.
                if (lItemList == null || lItemList.isEmpty()) {
                    Log.d("lItemList", "Empty");
                    return null;
                }
                if (convertView == null) {
                    convertView = lLayoutInflater.inflate(R.layout.progressdetail_listitem, null);
                }
                String[][] Item = lItemList.get(position);
                //將空白資料以空白字串為住一筆資料寫回
                if (Item.length == 1) {
                    // A one-cell blank row is rewritten in place as a two-cell blank row, so both
                    // columns render as empty text instead of hiding the right one.
                    if (Item[0].length == 2 && Item[0][0].equals("") && Item[0][1].equals("")) {
                        String[][] emptyTwoDArray = new String[2][];
                        String[] emptyString = new String[2];
                        emptyString[0] = "";
                        emptyString[1] = "";
                        emptyTwoDArray[0] = emptyString;
                        emptyTwoDArray[1] = emptyString;
                        lItemList.set(position, emptyTwoDArray);
                    }
                }
                Item = lItemList.get(position);
                textView = convertView.findViewById(R.id.textView_status_1);
                // Visibility is set in both branches because recycled convertViews keep their
                // previous state.
                if (Item[0] == null) {   //off the text display

                    textView.setVisibility(View.INVISIBLE);
                } else {

                    textView.setVisibility(View.VISIBLE);
                    textView.setText(Item[0][0]);

                    // An empty colour string leaves the text colour as it was. Otherwise the
                    // stored decimal is parsed back, and negative ARGB values parse correctly.
                    if (!Item[0][1].equals("")) {
                        textView.setTextColor(Integer.parseInt(Item[0][1]));
                    }
                }

                textView = convertView.findViewById(R.id.textView_status_2);
                if (Item[1] == null) {    //off the text display

                    textView.setVisibility(View.INVISIBLE);
                } else {

                    textView.setVisibility(View.VISIBLE);
                    textView.setText(Item[1][0]);

                    if (!Item[1][1].equals("")) {
                        textView.setTextColor(Integer.parseInt(Item[1][1]));
                    }
                }
                return convertView;
            }
        }

        /**
         * Calls the WS17 operation with the same session parameters and writes its result into
         * textView_NumberNow on the main thread. It returns that result, or "0" when the call or
         * the read fails.
         */
        public String getWS17(Context context) {

            Log.d("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
            final String SOAP_ACTION = "http://tempuri.org/WS17";
            final String OPERATION_NAME = "WS17";
            final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

            SoapObject nRequest = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            SoapSerializationEnvelope nEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

            nEnvelope.dotNet = true;
            Log.d("etec", "request");
            nRequest.addProperty("strHOSP_ID", mHospitalID);


            nRequest.addProperty("strREG_DATE", mDate);
            nRequest.addProperty("strNOON_CODE", mNoonCode);
            nRequest.addProperty("strHDEPT_CODE", mDepartmentID);
            nRequest.addProperty("strSECT_NO", mSectionID);

            Log.d("etec", "mHospitalID: " + mHospitalID + "mDate: " + mDate + "mNoonCode: " + mNoonCode + "mDepartmentID: " + mDepartmentID + "mSectionID: " + mSectionID);

            nEnvelope.setOutputSoapObject(nRequest);
            String resultsRequestSOAP = null;
            // Stays "0" unless the WS17Result property is read successfully.
            String WS17_count = "0";
            try {
                // This call has its own fixed endpoint and a 60-second timeout, separate from the
                // resource-based endpoint used in run().
                MyHttpsTransportSE myHttpsTransportSE = new MyHttpsTransportSE(context, SSLBind.CertificateType.RegApp.name(), "appointments.hospital.example", 443, "MobileService/Service.asmx", 60000);
                myHttpsTransportSE.call(SOAP_ACTION, nEnvelope);
                // If bodyIn is not a SoapObject, such as a fault, the cast throws and is caught
                // below, so the header field is left unchanged.
                SoapObject result = (SoapObject) nEnvelope.bodyIn;
                resultsRequestSOAP = result.toString();
                Log.d("resultsRequestSOAP", resultsRequestSOAP);
                //回傳
                String ws17Result = result.getPrimitivePropertyAsString("WS17Result");
                Log.d("WS17_Result : ", ws17Result);
                WS17_count = ws17Result;
                // The view update is posted to the main looper through the handler, because this
                // method runs on the worker thread.
                mViewUpdate.post(() -> ((TextView) mListHeaderView.findViewById(R.id.textView_NumberNow)).setText(ws17Result));

            } catch (SocketTimeoutException e) {
                Log.d("Error", "Err01 : " + e.toString());
            } catch (Exception e) {
                Log.d("Error", "Err02 : " + e.toString());
            }

            // Returns the same string that was posted to the header, or the default when an
            // exception occurred.
            return WS17_count;
        }
    }
}
