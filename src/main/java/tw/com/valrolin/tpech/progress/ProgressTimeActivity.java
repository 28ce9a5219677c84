/*
 * Shows one day's clinic sessions for a hospital department as a list and opens a detail screen
 * for a chosen session. The activity reads the hospital and department ids and names from its
 * intent, sets the title, and installs ShiftTableFragment with the same values as arguments. The
 * fragment builds today's date as a Minguo year plus MMdd and calls a SOAP service on a
 * HandlerThread, retrying after a delay up to a configured count. It parses the JSON reply into
 * one row per section and posts the rows to a main-thread handler, which feeds ListItemAdapter.
 * Failures show an AlertDialogFragment, and the dialog's callback puts that message into the
 * list's empty view, where a retry button restarts the worker.
 */
package tw.com.valrolin.tpech.progress;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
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
 * Host screen: its only click listener is the back button, and onCreate expects intent extras with
 * the four hospital and department keys.
 */
public class ProgressTimeActivity extends MyFragmentActivity implements View.OnClickListener {
    // 看診時間表fragment.
    public static class ShiftTableFragment extends ListFragment implements Runnable, View.OnClickListener, OnDialogFragmentListener {
        /**
         * Built in onActivityCreated on the main thread, so its messages run on the main looper
         * and may touch views. It holds the fragment weakly so a pending result message does not
         * keep a finished fragment alive.
         */
        static class ViewUpdateHandler extends Handler {
            private final WeakReference<ShiftTableFragment> mFragment;

            public ViewUpdateHandler( ShiftTableFragment fragment ) {
                mFragment = new WeakReference<>( fragment );
            }

            @Override
            public void handleMessage( Message msg ) {
                ShiftTableFragment fragment = mFragment.get();
                // A result that arrives after the fragment was collected or while it is being
                // removed is dropped.
                if (fragment != null && !fragment.isRemoving()) {
                    if (msg.what == 0) {
                        // The cast holds because onActivityCreated installs a ListItemAdapter
                        // before the worker is posted; message code 0 is the only one run() sends
                        // and the only one handled.
                        ListItemAdapter listAdapter = (ListItemAdapter) fragment.getListAdapter();
                        listAdapter.setItem( (List<String[][]>) msg.obj );
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * onCreate replaces this default from resources. With a maximum of 3, failed attempts 1
         * and 2 are rescheduled and the third shows net_error.
         */
        private int mReconectMaxCount = 3;
        /**
         * Delay between retries, passed to postDelayed; also replaced from resources in onCreate.
         */
        private int mNetDelayMilliseconds = 1000;
        /**
         * Count of failed calls in the current round; run() increments it on each null result and
         * the retry button resets it to 0.
         */
        private byte mCurrentCount = 0;
        /**
         * Worker thread and its handler; run() and onDestroy both quit and null them, and the
         * retry button recreates them when they are null.
         */
        private HandlerThread mThread;
        private Handler mThreadHandler;
        /** The worker reads its strings here: the fragment's own getString fails once it is detached. */
        private Resources mResources;
        private ViewUpdateHandler mViewUpdate;
        /**
         * Service settings read from string resources in onCreate and used only by run() to build
         * the request and transport.
         */
        private String mServiceNameSpace;
        private String mServiceDomain;
        private String mServiceMethod;
        private String mServiceFile;
        private String mServiceAction;
        private String mHospitalID;
        private String mHospitalName;
        private String mDepartmentID;
        private String mDepartmentName;
        /**
         * Minguo year followed by month and day, e.g. 5 March 2024 gives 2024 - 1911 = 113, plus
         * "0305", so "1130305". It is sent as both the begin and end date and passed on as
         * REG_DATE.
         */
        private String mCurrentDate;

        /**
         * Each item is a String[3][] for one section: index 0 is morning, 1 afternoon, 2 night,
         * from NOON_CODE minus one. A slot is null when that section has no session then, or else
         * holds the six fields listed in getView.
         */
        static class ListItemAdapter extends BaseAdapter implements View.OnClickListener {
            private List<String[][]> lItemList;
            private ShiftTableFragment lFragment;
            private LayoutInflater lLayoutInflater;

            /**
             * Needs the fragment attached, since the inflater comes from its activity;
             * onActivityCreated meets this.
             */
            public ListItemAdapter( ShiftTableFragment fragment ) {
                super();
                lFragment = fragment;
                final Context context = lFragment.getActivity();
                lLayoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            }

            /**
             * Only replaces the reference; the caller must call notifyDataSetChanged, as
             * ViewUpdateHandler does right after.
             */
            public void setItem( List<String[][]> itemList ) {
                lItemList = itemList;
            }

            @Override
            public int getCount() {
                // Before the first result arrives the list is null, so the adapter reports no rows
                // and the ListView shows its empty view.
                return (lItemList == null) ? 0 : lItemList.size();
            }

            @Override
            public Object getItem( int position ) {
                return (lItemList == null) ? null : lItemList.get( position );
            }

            @Override
            public long getItemId( int position ) {
                return (lItemList == null) ? -1 : position;
            }

            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                // Recycled rows keep whatever state a previous binding left, which is why every
                // branch below sets visibility, enabled state and text explicitly.
                View view = (convertView == null) ? lLayoutInflater.inflate( R.layout.progresstime_listitem, null ) : convertView;

                //  [0]        :   NOON_CODE
                //  [1]        :   SECT_NO
                //  [2]        :   DR_NAME
                //  [3]        :   SUBDR_NAME
                //  [4]        :   STOP_FLAG ( Y表示該診異動 )
                //  [5]        :   FULL ( Y表示該診已額滿 )

                String name;
                // Same three-slot array built in run(); positions come from the sorted row list.
                String[][] oneLineData = lItemList.get(position);
                // 使用部分圖片來設定顯示與否.
                View morningFrame = view.findViewById(R.id.frameLayout_morning);
                // Reset here because the closed branch paints the frame gray, and a recycled row
                // would otherwise keep that gray for an open session.
                morningFrame.setBackgroundResource(R.drawable.selector_item);
                String[] morningData = oneLineData[0];
                if (morningData == null) {
                    morningFrame.setEnabled(false);
                    TextView morningDoctor = view.findViewById(R.id.textView_morning);
                    morningDoctor.setVisibility( View.GONE );
                    TextView morningNote = view.findViewById(R.id.textView_morningNote);
                    morningNote.setVisibility( View.GONE );
                    view.findViewById(R.id.textView_morningSubstitute).setVisibility(View.GONE);
                    // Each later non-null slot overwrites name with its SECT_NO; all slots in one
                    // row share the section key, so the label is the same whichever slot sets it.
                    name = "";  // 防呆.
                } else {
                    name = morningData[1];
                    // The slot array becomes the tag so onClick can read NOON_CODE, SECT_NO and
                    // DR_NAME from the tapped frame.
                    morningFrame.setTag(morningData);
                    TextView morningDoctor = view.findViewById(R.id.textView_morning);
                    morningDoctor.setVisibility( View.VISIBLE );
                    morningDoctor.setText(oneLineData[0][2]);
                    TextView morningSubstitute = view.findViewById(R.id.textView_morningSubstitute);
                    if (oneLineData[0][3] == null || oneLineData[0][3].length() == 0) {
                        morningSubstitute.setVisibility( View.GONE );
                    } else {
                        morningSubstitute.setVisibility( View.VISIBLE );
                        morningSubstitute.setText(oneLineData[0][3] + lFragment.getString(R.string.substitute));
                    }
                    // 顯示備註部分.
                    TextView morningNote = view.findViewById(R.id.textView_morningNote);
                    // STOP_FLAG "N" means the session runs; any other value is shown as holiday,
                    // grayed out and disabled. Within a running session, FULL other than "N" only
                    // adds the full note and the frame stays clickable.
                    if (oneLineData[0][4].equals("N")) {
                        if (oneLineData[0][5].equals("N")) {
                            morningNote.setVisibility(View.GONE);
                            // Disabled frames ignore clicks even if a listener remains from an
                            // earlier binding of a recycled row, so the listener is set only in
                            // the open branches.
                            morningFrame.setOnClickListener( this );
                            morningFrame.setEnabled( true );
                        } else {    // 額滿.
                            morningNote.setVisibility(View.VISIBLE);
                            morningNote.setText(R.string.full);
                            morningFrame.setOnClickListener( this );
                            morningFrame.setEnabled( true );
                        }
                    } else { // undefine表示停診 ( 除了"N"與"Y"表示正常與額滿外 ).
                        morningNote.setVisibility(View.VISIBLE);
                        morningNote.setText(R.string.holiday);
                        morningFrame.setBackgroundResource(R.color.gray_light);
                        morningFrame.setEnabled( false );
                    }
                }

                // 部分圖片來設定顯示與否.
                View afternoonFrame = view.findViewById(R.id.frameLayout_afternoon);
                // Afternoon slot follows the same rules as morning: reset background, null means
                // empty, STOP_FLAG and FULL pick the note and whether it can be clicked.
                afternoonFrame.setBackgroundResource(R.drawable.selector_item);
                String[] afternoonData = oneLineData[1];
                if (afternoonData == null) {
                    afternoonFrame.setEnabled(false);
                    TextView afternoonDoctor = view.findViewById(R.id.textView_afternoon);
                    afternoonDoctor.setVisibility( View.GONE );
                    TextView afternoonNote = view.findViewById(R.id.textView_afternoonNote);
                    afternoonNote.setVisibility( View.GONE );
                    view.findViewById(R.id.textView_afternoonSubstitute).setVisibility(View.GONE);
                } else {
                    // Overwrites the morning's section number; the values are equal because both
                    // slots came from the same map entry.
                    name = afternoonData[1];
                    afternoonFrame.setTag(afternoonData);
                    TextView afternoonDoctor = view.findViewById(R.id.textView_afternoon);
                    afternoonDoctor.setVisibility( View.VISIBLE );
                    afternoonDoctor.setText(oneLineData[1][2]);
                    TextView afternoonSubstitute = view.findViewById(R.id.textView_afternoonSubstitute);
                    if (oneLineData[1][3] == null || oneLineData[1][3].length() == 0) {
                        afternoonSubstitute.setVisibility( View.GONE );
                    } else {
                        afternoonSubstitute.setVisibility( View.VISIBLE );
                        afternoonSubstitute.setText(oneLineData[1][3] + lFragment.getString(R.string.substitute));
                    }
                    // 顯示備註部分.
                    TextView afternoonNote = view.findViewById(R.id.textView_afternoonNote);
                    if (oneLineData[1][4].equals("N")) {
                        if (oneLineData[1][5].equals("N")) {
                            afternoonNote.setVisibility(View.GONE);
                            afternoonFrame.setOnClickListener( this );
                            afternoonFrame.setEnabled( true );
                        } else { // 額滿.
                            afternoonNote.setVisibility(View.VISIBLE);
                            afternoonNote.setText(R.string.full);
                            afternoonFrame.setOnClickListener( this );
                            afternoonFrame.setEnabled( true );
                        }
                    } else { // undefine表示停診 ( 除了"N"與"Y"表示正常與額滿外 ).
                        afternoonNote.setVisibility(View.VISIBLE);
                        afternoonNote.setText(R.string.holiday);
                        afternoonFrame.setBackgroundResource(R.color.gray_light);
                        afternoonFrame.setEnabled( false );
                    }
                }

                // 設定是否顯示晚上部分.
                View nightFrame  = view.findViewById(R.id.frameLayout_night);
                // Night slot uses the same null, STOP_FLAG and FULL rules as the two slots above.
                String[] nightData = oneLineData[2];
                if (nightData == null) {
                    nightFrame.setEnabled(false);
                    TextView nightDoctor = view.findViewById(R.id.textView_night);
                    nightDoctor.setVisibility( View.GONE );
                    TextView nightNote = view.findViewById(R.id.textView_nightNote);
                    nightNote.setVisibility( View.GONE );
                    view.findViewById(R.id.textView_nightSubstitute).setVisibility(View.GONE);
                } else {
                    name = nightData[1];
                    nightFrame.setTag(nightData);
                    TextView nightDoctor = view.findViewById(R.id.textView_night);
                    nightDoctor.setVisibility( View.VISIBLE );
                    nightDoctor.setText(oneLineData[2][2]);
                    TextView nightSubstitute = view.findViewById(R.id.textView_nightSubstitute);
                    if (oneLineData[2][3] == null || oneLineData[2][3].length() == 0) {
                        nightSubstitute.setVisibility( View.GONE );
                    } else {
                        nightSubstitute.setVisibility( View.VISIBLE );
                        nightSubstitute.setText(oneLineData[2][3] + lFragment.getString(R.string.substitute));
                    }
                    // 顯示備註部分.
                    TextView nightNote = view.findViewById(R.id.textView_nightNote);
                    if (oneLineData[2][4].equals("N")) {
                        if (oneLineData[2][5].equals("N")) {
                            nightNote.setVisibility(View.GONE);
                            nightFrame.setOnClickListener( this );
                            nightFrame.setEnabled( true );
                        } else { // 額滿.
                            nightNote.setVisibility(View.VISIBLE);
                            nightNote.setText(R.string.full);
                            nightFrame.setOnClickListener( this );
                            nightFrame.setEnabled( true );
                        }
                    } else {    // undefine表示停診 ( 除了"N"與"Y"表示正常與額滿外 ).
                        nightNote.setVisibility(View.VISIBLE);
                        nightNote.setText(R.string.holiday);
                        nightFrame.setBackgroundResource(R.color.gray_light);
                        nightFrame.setEnabled( false );
                    }
                }

                // 設定科別名稱.
                TextView textViewName = view.findViewById(R.id.textView_section);
                // Empty only when all three slots are null, which run() never produces since each
                // row gets at least one slot.
                textViewName.setText( name );

                return view;
            }

            /**
             * Whole rows are not selectable; taps reach the per-session frames through their own
             * click listeners instead.
             */
            @Override
            public boolean isEnabled( int position ) {
                // 項目不允許被點選!!
                return false;
            }

            /**
             * Starts the detail screen for the tapped session, combining the slot's NOON_CODE,
             * SECT_NO and DR_NAME with the fragment's hospital, department and date.
             */
            public void onClick( View view ) {
                String[] oneLineData = (String[]) view.getTag();

                Bundle bundle = new Bundle();
                bundle.putString( "HOSP_NAME", lFragment.mHospitalName );
                bundle.putString( "HDEPT_NAME", lFragment.mDepartmentName );
                bundle.putString( "DR_NAME", oneLineData[2] );
                bundle.putString( "HOSP_ID", lFragment.mHospitalID );
                bundle.putString( "REG_DATE", lFragment.mCurrentDate );
                bundle.putString( "NOON_CODE", oneLineData[0] );
                bundle.putString( "HDEPT_CODE", lFragment.mDepartmentID );
                bundle.putString( "SECT_NO", oneLineData[1] );

                Intent intent = new Intent();
                intent.putExtras( bundle );
                // CLEAR_TOP reuses an existing detail activity in the task rather than stacking
                // another one.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.setClass(lFragment.getActivity(), ProgressDetailActivity.class);
                lFragment.startActivity( intent );
            }
        }

        /**
         * The argument keys match those onCreate reads back, and those the activity receives in
         * its intent.
         */
        public static ShiftTableFragment newInstance( String hospitalID, String hospitalName,
                                                      String departmentID, String departmentName) {
            Bundle args = new Bundle();
            args.putString( "HOSP_ID", hospitalID );
            args.putString( "HOSP_NAME", hospitalName );
            args.putString( "HDEPT_CODE", departmentID );
            args.putString( "HDEPT_NAME", departmentName );
            ShiftTableFragment fragment = new ShiftTableFragment();
            fragment.setArguments( args );
            return fragment;
        }

        /**
         * Loads service settings, retry limits and arguments, and fixes the query date once; a
         * fragment kept past midnight keeps the earlier date.
         */
        @Override
        public void onCreate( Bundle savedInstanceState ) {
            Log.d("@@@@ https","https ");
            super.onCreate( savedInstanceState );
            Resources resources = getResources();
            mResources = resources;
            mServiceNameSpace = resources.getString(R.string.service_name_space);
            mServiceDomain = resources.getString(R.string.service_domain);
            mServiceFile = resources.getString(R.string.service_file);
            mServiceMethod = resources.getString(R.string.service_method_05);
            mServiceAction = resources.getString(R.string.service_soap_action_05);
            mReconectMaxCount = resources.getInteger(R.integer.reconnect_max_count);
            mNetDelayMilliseconds = resources.getInteger(R.integer.net_delay_milliseconds);

            Bundle bundle = getArguments();
            mHospitalID = bundle.getString("HOSP_ID");
            mHospitalName = bundle.getString("HOSP_NAME");
            mDepartmentID = bundle.getString( "HDEPT_CODE" );
            mDepartmentName = bundle.getString( "HDEPT_NAME" );

            Calendar calendar = Calendar.getInstance();
            // Year minus 1911 gives the Minguo year, e.g. 2024 becomes 113.
            mCurrentDate = String.valueOf( calendar.get( Calendar.YEAR ) - 1911 );
            SimpleDateFormat dateFormat = new SimpleDateFormat( "MMdd" );
            mCurrentDate += dateFormat.format( calendar.getTime() );
        }

        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
            // onActivityCreated and the dialog callback look up the empty view's retry button,
            // progress bar, message layout and text, so this layout must supply that empty view.
            return inflater.inflate( R.layout.listview, container, false );
        }

        @Override
        public void onActivityCreated( Bundle savedInstanceState ) {
            super.onActivityCreated( savedInstanceState );
            // Handler and adapter are created before the worker is posted, so run() always finds
            // both ready.
            mViewUpdate = new ViewUpdateHandler( this );
            setListAdapter( new ListItemAdapter( this ) );

            View emptyView = getListView().getEmptyView();
            View buttonRetry = emptyView.findViewById( R.id.button_retry );
            buttonRetry.setOnClickListener( this );

            // Without a network no thread is started; confirming the dialog shows the message and
            // the retry button can start a request later.
            if (SystemService.isNetworkEnable(getActivity())) {
                mThread = new HandlerThread( "progress time section" );
                mThread.start();
                mThreadHandler = new Handler( mThread.getLooper() );
                // Posts run() for the first attempt; retries post the same Runnable again, so
                // removeCallbacks(this) clears all of them.
                mThreadHandler.post( this );
            } else {
                ShowDialogFragment( AlertDialogFragment.TYPE_MESSAGE, null, getString(R.string.no_network), getString(R.string.confirm) );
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

        /**
         * Drops any pending retry and stops the looper; run() checks these fields before
         * rescheduling, so no further attempt is posted once they are null.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mThreadHandler != null) {
                mThreadHandler.removeCallbacks( this );
                mThreadHandler = null;
            }

            if (mThread != null) {
                mThread.quit();
                mThread = null;
            }
        }

        /**
         * Retry button handler: returns the empty view to its loading state, resets the failure
         * count and posts a fresh run().
         */
        public void onClick( View view ) {
            if (view.getId() == R.id.button_retry) {
                // 有網才做.
                if (SystemService.isNetworkEnable( getActivity() )) {
                    View emptyView = getListView().getEmptyView();
                    View progressBar = emptyView.findViewById(R.id.progressBar_loading);
                    progressBar.setVisibility(View.VISIBLE);
                    View linearLayoutMessage = emptyView.findViewById(R.id.linearLayout_message);
                    linearLayoutMessage.setVisibility(View.GONE);
                    mCurrentCount = 0;

                    // run() nulls the thread when it finishes, so a retry normally builds a new
                    // one here.
                    if (mThread == null) {
                        mThread = new HandlerThread("hospital list");
                    }

                    // Calling start() on a thread that is already running throws, so a live worker
                    // is reused.
                    if (!mThread.isAlive()) {
                        mThread.start();
                    }

                    if (mThreadHandler == null) {
                        mThreadHandler = new Handler(mThread.getLooper());
                    }

                    mThreadHandler.post(this);
                }
            }
        }

        /**
         * Dialog callback ignores type and which; it swaps the spinner for the message layout and
         * shows the dialog's text there.
         */
        public void onDialogFragmentClick( int type, int which, String message ) {
            View emptyView = getListView().getEmptyView();
            View progressBar = emptyView.findViewById(R.id.progressBar_loading);
            progressBar.setVisibility(View.GONE);
            View linearLayoutMessage = emptyView.findViewById(R.id.linearLayout_message);
            linearLayoutMessage.setVisibility(View.VISIBLE);
            TextView textViewMessage = emptyView.findViewById(R.id.textView_message);
            textViewMessage.setText(message);
        }

        /**
         * One request attempt on the worker thread: call the service, then either reschedule,
         * report an error, or parse and post rows, then shut the worker down.
         */
        @Override
        public void run() {
            String result = null;
            SoapObject soapObject = new SoapObject( mServiceNameSpace, mServiceMethod );
            soapObject.addProperty( "strHOSP_ID", mHospitalID );
            soapObject.addProperty( "strBDate", mCurrentDate );
            soapObject.addProperty( "strEDate", mCurrentDate );
            // No noon code is sent, only the single day.
            soapObject.addProperty( "strNOON", "" );
            soapObject.addProperty( "strHDEPT_CODE", mDepartmentID );
            soapObject.addProperty( "strHDEPT_NAME", mDepartmentName );

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
            // dotNet makes ksoap2 format the request the way .NET services expect; MarshalBase64
            // adds base64 handling for byte arrays.
            envelope.dotNet = true;
            envelope.setOutputSoapObject( soapObject );
            new MarshalBase64().register( envelope );

            try {
                // Any exception while building or calling the transport is logged and leaves
                // result null, which counts as one failed attempt.
                MyHttpsTransportSE transportSE = new MyHttpsTransportSE(getContext(), "regapp", mServiceDomain, 443, mServiceFile, 15000);
                transportSE.call( mServiceAction, envelope );
                // 防呆.
                if (envelope.getResponse() != null) {
                    // bodyIn prints in ksoap2's text form, name{property=value; }, which the
                    // substring below relies on.
                    result = envelope.bodyIn.toString();
                }
            } catch (Exception e) {
                Log.d("@@@@","Exception="+e.getMessage());
            }

            JSONArray jsonArray = null;
            JSONObject jsonObject = null;
            // On the last allowed failure the dialog is shown and the code falls through to shut
            // the worker down; earlier failures reschedule and return with the thread kept alive.
            if (result == null) {
                // 連線失敗, 重試還是沒辦法再通知一次!
                ++mCurrentCount;
                if (mCurrentCount == mReconectMaxCount) {
                    // 無法連線到醫院server，程式只能放棄拉~~
                    ShowDialogFragment( AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.net_error), mResources.getString(R.string.confirm) );
                } else {
                    // 還沒重試到目標次數，要再試看看!
                    if (mThread != null && mThreadHandler != null) {
                        // Skipped if onDestroy has already cleared the thread, so a destroyed
                        // fragment stops retrying.
                        mThreadHandler.postDelayed(this, mNetDelayMilliseconds);
                    }
                    return;
                }
            } else if (result.length() == 0 || result.contains( "anyType{}" )) {
                // 最後回傳時為{}有問題
                ShowDialogFragment( AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.no_data), mResources.getString(R.string.confirm) );
            } else {
                // Keeps the text between the first '=' and the last ';', e.g. "R{Result=[{...}];
                // }" gives "[{...}]".
                result = result.substring(result.indexOf("=") + 1, result.lastIndexOf(";"));
                try {
                    //  警告:   回傳資料會有兩種情況,
                    //  1.若為多筆資料, 解析為 jsonArray
                    //  2.若不是陣列, 改解析為單筆 jsonObject
                    //  兩種資料情況的解析方法不一樣!!!
                    jsonArray = new JSONArray(result);
                } catch (JSONException jsonException) {
                    try {
                        // A single record comes back as an object rather than an array; if neither
                        // parse works, the data_error dialog is shown and nothing is posted.
                        jsonObject = new JSONObject(result);
                    } catch (JSONException jsonException1) {
                        ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.data_error), mResources.getString(R.string.confirm));
                    }
                }
            }

            // Building rows is skipped if onDestroy already cleared the thread or nothing parsed.
            if (mThread != null && (jsonArray != null || jsonObject != null)) {
                String[][] oneLineData;
                Map<String, String[][]> map = new HashMap<>();
                try {
                    if (jsonArray == null) {
                        String section = jsonObject.getString( "SECT_NO" );
                        String noon = jsonObject.getString("NOON_CODE");
                        // NOON_CODE "1", "2" and "3" map to morning, afternoon and night slots 0
                        // to 2.
                        int index = Integer.parseInt( noon ) - 1;
                        String dr = jsonObject.getString( "DR_NAME" );
                        String subDr = jsonObject.getString( "SUBDR_NAME" );
                        String flag = jsonObject.getString( "STOP_FLAG" );
                        String full = jsonObject.getString( "FULL" );
                        oneLineData = new String[3][];
                        oneLineData[index] = new String[] { noon, section, dr, subDr, flag, full };
                        map.put(section, oneLineData);
                    } else {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject singleJSONObject = jsonArray.getJSONObject(i);
                            String section = singleJSONObject.getString("SECT_NO");
                            String noon = singleJSONObject.getString("NOON_CODE");
                            int index = Integer.parseInt(noon) - 1;
                            // Sessions sharing a section number merge into one row; a second
                            // record for the same section and noon code overwrites the first.
                            oneLineData = map.get(section);
                            if (oneLineData == null) {
                                oneLineData = new String[3][];
                            }
                            oneLineData[index] = new String[] {noon, singleJSONObject.getString("SECT_NO"), singleJSONObject.getString("DR_NAME"), singleJSONObject.getString("SUBDR_NAME"), singleJSONObject.getString("STOP_FLAG"), singleJSONObject.getString("FULL")};
                            map.put(section, oneLineData);
                        }
                    }
                    // HashMap order is arbitrary, so rows are sorted by numeric section, e.g. "2"
                    // before "10", which string order would reverse.
                    List<Map.Entry<String, String[][]>> mapList = new ArrayList<>(map.entrySet());
                    Collections.sort(mapList, new Comparator<Map.Entry<String, String[][]>>() {
                        public int compare(Map.Entry<String, String[][]> o1, Map.Entry<String, String[][]> o2) {
                            return Integer.parseInt(o1.getKey()) - Integer.parseInt(o2.getKey());
                        }
                    });
                    List<String[][]> list = new ArrayList<>();
                    for (int i = 0; i < mapList.size(); i++) {
                        list.add(mapList.get(i).getValue());
                    }
                    // Rows go to the main thread because adapters and views may only change there.
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = list;
                    mViewUpdate.sendMessage(message);
                } catch (JSONException e) {
                    ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null, mResources.getString(R.string.data_error), mResources.getString(R.string.confirm));
                }
            }

            // Every path except a scheduled retry reaches here, so the worker always ends after a
            // result or a final error; retry builds a new one.
            if (mThreadHandler != null) {
                mThreadHandler.removeCallbacks(this);
                mThreadHandler = null;
            }

            if (mThread != null) {
                mThread.quit();
                mThread = null;
            }
        }

        /**
         * Called from both the main thread and run()'s worker. It proceeds only when
         * AlertDialogFragment.canShowFrom returns true, passing a lambda that repeats this same
         * call with the same arguments.
         */
        private void ShowDialogFragment( byte type, String title, String message, String confirm ) {
            // run() calls this on its worker thread.
            if (!AlertDialogFragment.canShowFrom(this, type, message, () -> ShowDialogFragment(type, title, message, confirm))) return;
            // While a dialog tagged AlertDialogFragment is showing, further messages are dropped
            // rather than stacked.
            if (CheckDialogIsDismiss( "AlertDialogFragment" )) {
                FragmentManager fragmentManager = getFragmentManager();
                AlertDialogFragment dialogFragment = null;
                // Any type other than 0 leaves the dialog null, so nothing is shown.
                if (type == 0) {
                    dialogFragment = AlertDialogFragment.newMessageDialog( title, message, confirm, null );
                }

                if (dialogFragment != null) {
                    // The fragment is the listener, so confirming the dialog runs
                    // onDialogFragmentClick with the message.
                    dialogFragment.setOnDialogFragmentListener( this );
                    dialogFragment.show( fragmentManager, "AlertDialogFragment" );
                }
            }
        }

        /**
         * True when no fragment with this tag is attached to the fragment's manager.
         */
        private boolean CheckDialogIsDismiss( String tag ) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag( tag );
            return fragment == null;
        }
    }

    /**
     * Needs non-null extras with HOSP_ID, HOSP_NAME, HDEPT_CODE and HDEPT_NAME; the department
     * name becomes the title.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Bundle bundle = getIntent().getExtras();
        String hospitalID = bundle.getString( "HOSP_ID" );
        String hospitalName = bundle.getString( "HOSP_NAME" );
        String departmentID = bundle.getString( "HDEPT_CODE" );
        String departmentName = bundle.getString( "HDEPT_NAME" );

        TextView textViewTitle = findViewById( R.id.textView_title );
        textViewTitle.setText( departmentName );
        findViewById( R.id.button_back ).setOnClickListener( this );

        Fragment fragment = ShiftTableFragment.newInstance( hospitalID, hospitalName,
                                                            departmentID, departmentName );
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, so only one shift table is
        // present.
        fragmentTransaction.replace( R.id.frameLayout_content, fragment, "ProgressTimeListFragment" );
        fragmentTransaction.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
        fragmentTransaction.commit();
    }

    @Override
    public void onClick( View view ) {
        finish();
    }

    @Override
    protected int getLayout() {
        return R.layout.progresstime;
    }
}
