/*
 * Lists the saved appointment reminders from the "register" table and lets the user enter an edit
 * mode where each row's reminder time can be changed with a date-time picker or the row deleted
 * after a confirmation dialog. Edits are only buffered in two pending lists in the fragment; the
 * database and the alarm scheduler are touched only when the user taps complete (editRemind(1)),
 * while cancel (editRemind(2)) drops the buffers and reloads from the database. The activity flips
 * its header buttons and forwards the mode, and the adapter remembers which row's button was
 * tapped so the dialog callback can find that row again.
 */
package tw.com.valrolin.tpech.remind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.com.valrolin.tpech.MyFragmentActivity;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.utility.database.Database;
import tw.com.valrolin.tpech.utility.database.Table;
import tw.com.valrolin.tpech.utility.notify.AlarmController;
import tw.com.valrolin.tpech.view.AlertDialogFragment;
import tw.com.valrolin.tpech.view.OnDialogFragmentListener;

/**
 * Hosts the reminder list fragment and drives its edit mode from the header buttons (back, cancel,
 * and an edit button that doubles as complete).
 */
public class RemindSettingActivity extends MyFragmentActivity implements View.OnClickListener {

    /**
     * Whether the header is showing the edit state; the edit button reads it to decide between
     * entering edit mode and committing.
     */
    private boolean mInEditMode = false;
    /**
     * Kept so that header clicks can forward the chosen mode to the list.
     */
    private RemindListFragment mRemindListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_edit).setOnClickListener(this);

        //Fragment
        mRemindListFragment = RemindListFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is given the tag "RemindListFragment" and fills frameLayout_content.
        fragmentTransaction.replace(R.id.frameLayout_content, mRemindListFragment, "RemindListFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.button_back: {
                finish();
            }
            break;
            //取消
            case R.id.button_cancel: {
                // Restores the header to the same state as complete does, but passes 2 so the
                // pending edits are thrown away instead of saved.
                mInEditMode = false;
                view.setVisibility(View.GONE);

                findViewById(R.id.button_back).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textView_title)).setText(R.string.appointment_remind);
                ((Button) findViewById(R.id.button_edit)).setText(R.string.edit);

                mRemindListFragment.editRemind(2);
            }
            break;
            //編輯
            case R.id.button_edit: {
                // In edit mode this button acts as complete: it restores the header and asks the
                // list to write its pending changes.
                if (mInEditMode) {
                    mInEditMode = false;
                    findViewById(R.id.button_back).setVisibility(View.VISIBLE);
                    findViewById(R.id.button_cancel).setVisibility(View.GONE);

                    ((TextView) findViewById(R.id.textView_title)).setText(R.string.appointment_remind);
                    ((Button) view).setText(R.string.edit);

                    mRemindListFragment.editRemind(1);
                } else {
                    mInEditMode = true;
                    findViewById(R.id.button_back).setVisibility(View.GONE);
                    findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);

                    ((TextView) findViewById(R.id.textView_title)).setText(R.string.remind_setting);
                    ((Button) view).setText(R.string.complete);

                    // Entering edit mode only changes the header and reveals the row buttons;
                    // nothing is saved here.
                    mRemindListFragment.editRemind(0);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.appointment_remind);
    }

    @Override
    protected int getLayout() {
        return R.layout.remindsetting;
    }

    /**
     * 提醒清單
     */
    public static class RemindListFragment extends ListFragment implements OnDialogFragmentListener {
        /**
         * Pending edits are stored as whole record arrays, where index 0 is the row id and index
         * 14 is the reminder time in epoch milliseconds as a string.
         */
        private Database mDatabase;
        private Calendar mCalendar;
        private SimpleDateFormat mDateTimeFormat;
        /**
         * Records the user has confirmed for deletion; applied to the database and alarms only by
         * editRemind(1).
         */
        private List<String[]> mDeleteLogList;
        /**
         * Records whose reminder time was changed; onDialogFragmentClick keeps at most one entry
         * per id by replacing an existing one.
         */
        private List<String[]> mUpdateLogList;

        public static RemindListFragment newInstance() {
            return new RemindListFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.listview, container, false);
            rootView.findViewById(R.id.button_retry).setVisibility(View.GONE);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The empty view shows a spinner until the background setup below has installed the
            // adapter.
            View emptyView = getListView().getEmptyView();
            emptyView.findViewById(R.id.progressBar_loading).setVisibility(View.VISIBLE);

            //執行緒
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            // Only the database is built on the worker thread; all view work is posted back to the
            // main looper.
            executorService.execute(() -> {
                //初始資料庫
                mDatabase = new Database(RemindListFragment.this.getActivity());

                (new Handler(Looper.getMainLooper())).post(() -> {
                    mCalendar = Calendar.getInstance();
                    mDateTimeFormat = new SimpleDateFormat("yyyy/MM/ddE HH:mm");
                    DateFormatSymbols dateFormatSymbols = mDateTimeFormat.getDateFormatSymbols();
                    dateFormatSymbols.setShortWeekdays(RemindListFragment.this.getResources().getStringArray(R.array.day_of_week_1));
                    mDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);

                    mDeleteLogList = new ArrayList<>();
                    mUpdateLogList = new ArrayList<>();

                    // The adapter must exist before Refresh, which casts getListAdapter() and
                    // would fail on null.
                    setListAdapter(new ListItemAdapter(RemindListFragment.this));

                    Refresh();

                    emptyView.findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
                });
            });
            // shutdown lets the queued task run to the end and only stops the executor from taking
            // new tasks.
            executorService.shutdown();
        }

        /**
         * 編輯
         *
         * @param mode 0:編輯, 1:完成, 2:取消
         */
        public void editRemind(int mode) {
            // If called before the background setup has set an adapter, the method returns without
            // doing anything.
            ListView list = getListView();
            ListItemAdapter listItemAdapter = (ListItemAdapter) list.getAdapter();
            if (listItemAdapter == null) {
                return;
            }

            switch (mode) {
                //編輯
                case 0: {
                    listItemAdapter.setEditMode(true);
                    // Only rows currently on screen are touched here; rows created later pick up
                    // the state from setEditMode in getView.
                    for (int s = 0, count = list.getChildCount(); s < count; s++) {
                        View listItem = list.getChildAt(s);
                        listItem.findViewById(R.id.button_change).setVisibility(View.VISIBLE);
                        listItem.findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
                    }
                }
                break;
                //完成
                case 1: {
                    //修改提醒時間
                    for (int s = mUpdateLogList.size() - 1; s > -1; s--) {
                        String[] log = mUpdateLogList.remove(s);

                        // A null search result means no row with this id exists, so the record is
                        // inserted from fields 1 to 15; otherwise only the remind column is
                        // rewritten with field 14.
                        if (mDatabase.search("register",
                                new String[]{"id"},
                                new String[]{log[0]}) == null) {
                            mDatabase.insert("register", Table.REGISTER_COLUMNS, new String[]{
                                    log[1], log[2], log[3], log[4],
                                    log[5], log[6], log[7], log[8],
                                    log[9], log[10], log[11], log[12],
                                    log[13], log[14], log[15]
                            });
                        } else {
                            mDatabase.update("register", "remind", log[14],
                                    "id", log[0]);
                        }

                        //背景提醒
                        Bundle bundle = new Bundle();
                        bundle.putString("HOSP_ID", log[1]);
                        bundle.putString("HDEPT_CODE", log[2]);
                        bundle.putString("SECT_NO", log[3]);
                        bundle.putString("NOON_CODE", log[4]);
                        bundle.putString("HOSP_NAME", log[5]);
                        bundle.putString("REG_DATE", log[6]);
                        bundle.putString("TIME_TEXT", log[7]);
                        bundle.putString("HDEPT_NAME", log[8]);
                        bundle.putString("DR_TEXT", log[9]);
                        bundle.putString("REG_SEQ", log[10]);
                        bundle.putInt("PATID_Type", Integer.parseInt(log[11]));
                        bundle.putString("PAT_IDNO", log[12]);
                        bundle.putString("PAT_BIRTH", log[13]);
                        bundle.putString("NOTICE", log[15]);

                        // The alarm key joins fields 1, 2, 3, 4, 6 and 10 of the record, and its
                        // trigger time is field 14 read as epoch milliseconds. Field 15 is carried
                        // only as the NOTICE extra.
                        AlarmController.setAlarm(getActivity(), bundle,
                                log[1] + log[2] + log[3] + log[4] + log[6] + log[10],
                                Long.parseLong(log[14]));
                    }

                    //刪除
                    for (int s = mDeleteLogList.size() - 1; s > -1; s--) {
                        // The alarm to cancel is found with the same concatenated key that
                        // setAlarm uses above.
                        String[] log = mDeleteLogList.remove(s);

                        mDatabase.delete("register", "id", log[0]);

                        AlarmController.cancelAlarm(getActivity(),
                                log[1] + log[2] + log[3] + log[4] + log[6] + log[10]);
                    }

                    // Turning edit mode off here makes getView draw rows without buttons from now
                    // on.
                    listItemAdapter.setEditMode(false);

                    // Hides the change and delete buttons on the rows currently visible.
                    if (mUpdateLogList.isEmpty() && mDeleteLogList.isEmpty()) {
                        for (int s = 0, count = list.getChildCount(); s < count; s++) {
                            View listItem = list.getChildAt(s);
                            listItem.findViewById(R.id.button_change).setVisibility(View.INVISIBLE);
                            listItem.findViewById(R.id.button_delete).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mUpdateLogList.clear();
                        mDeleteLogList.clear();

                        Refresh();
                    }
                }
                break;
                //取消
                case 2: {
                    // Cancel also leaves edit mode; the adapter's records may already hold edited
                    // times or be missing deleted rows, which only a reload from the database
                    // undoes.
                    listItemAdapter.setEditMode(false);

                    if (mUpdateLogList.isEmpty() && mDeleteLogList.isEmpty()) {
                        for (int s = 0, count = list.getChildCount(); s < count; s++) {
                            View listItem = list.getChildAt(s);
                            listItem.findViewById(R.id.button_change).setVisibility(View.INVISIBLE);
                            listItem.findViewById(R.id.button_delete).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        //捨棄未完成的修改
                        mUpdateLogList.clear();
                        mDeleteLogList.clear();

                        Refresh();
                    }
                }
                break;
            }
        }

        @Override
        public void onDialogFragmentClick(int type, int which, String returnValue) {
            switch (type) {
                //訊息對話盒
                case AlertDialogFragment.TYPE_MESSAGE: {
                    //確認刪除
                    if (returnValue.equals(getString(R.string.delete_alert)) && which == AlertDialog.BUTTON_POSITIVE) {
                        ListItemAdapter listItemAdapter = (ListItemAdapter) getListAdapter();

                        // The tapped row's tag holds {position, record}, set in getView;
                        // getEventView returns the row recorded by the adapter's onClick.
                        Object[] obj = (Object[]) listItemAdapter.getEventView().getTag();
                        int position = (int) obj[0];
                        // The row leaves only the adapter here; the database row and its alarm
                        // stay until complete.
                        listItemAdapter.removeItem(position);
                        listItemAdapter.notifyDataSetChanged();

                        //無資料
                        if (listItemAdapter.getCount() == 0) {
                            View emptyView = getListView().getEmptyView();
                            emptyView.findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
                            emptyView.findViewById(R.id.linearLayout_message).setVisibility(View.VISIBLE);

                            TextView textView = emptyView.findViewById(R.id.textView_message);
                            textView.setText(getString(R.string.no_data));
                        }

                        // Once deleted, any pending time change for the same id is dropped so
                        // complete does not insert or reschedule that record.
                        mDeleteLogList.add((String[]) obj[1]);

                        for (int s = 0; s < mUpdateLogList.size(); s++) {
                            if (((String[]) obj[1])[0]
                                    .equals(mUpdateLogList.get(s)[0])) {
                                mUpdateLogList.remove(s);
                                break;
                            }
                        }
                    }
                }
                break;
                //日期時間選擇
                case AlertDialogFragment.TYPE_DATE_TIME_PICKER: {
                    //確定
                    if (which == DatePickerDialog.BUTTON_POSITIVE) {
                        // The picker returns year, month, day, hour and minute separated by "/";
                        // the month goes into Calendar.set unchanged, so 0 means January, matching
                        // the month passed to ShowDialogFragment.
                        String[] value = returnValue.split("/");
                        int year = Integer.parseInt(value[0]);
                        int month = Integer.parseInt(value[1]);
                        int dayOfMonth = Integer.parseInt(value[2]);
                        int hourOfDay = Integer.parseInt(value[3]);
                        int minute = Integer.parseInt(value[4]);
                        // Calendar.set clears seconds to 0 but leaves the millisecond field as
                        // mCalendar held it before.
                        mCalendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);

                        ListItemAdapter listItemAdapter = (ListItemAdapter) getListAdapter();

                        View listItem = listItemAdapter.getEventView();
                        Object[] obj = (Object[]) listItem.getTag();
                        int position = (int) obj[0];
                        String[] itemValue = (String[]) obj[1];

                        // The new time is written into the same array the row tag and the adapter
                        // list hold, so both see it at once.
                        itemValue[14] = String.valueOf(mCalendar.getTimeInMillis());

                        listItem.setTag(obj);
                        listItemAdapter.setItem(position, itemValue);

                        TextView textView = listItem.findViewById(R.id.textView_remindTime);
                        textView.setText(mDateTimeFormat.format(mCalendar.getTime()));

                        // Adds the record to the pending updates, or replaces the entry with the
                        // same id so the last chosen time wins.
                        int dataIndex = -1;
                        for (int s = 0; s < mUpdateLogList.size(); s++) {
                            if (((String[]) obj[1])[0]
                                    .equals(mUpdateLogList.get(s)[0])) {
                                dataIndex = s;
                                break;
                            }
                        }

                        if (dataIndex == -1) {
                            mUpdateLogList.add(((String[]) obj[1]));
                        } else {
                            mUpdateLogList.set(dataIndex, ((String[]) obj[1]));
                        }
                    }
                }
                break;
            }
        }

        //填充清單
        private void Refresh() {
            // Reads every row of "register"; a null or empty result shows the no-data message in
            // the empty view.
            String[][] data = mDatabase.search("register");
            if (data == null || data.length == 0) {
                View emptyView = getListView().getEmptyView();
                emptyView.findViewById(R.id.progressBar_loading).setVisibility(View.GONE);
                emptyView.findViewById(R.id.linearLayout_message).setVisibility(View.VISIBLE);

                TextView textView = emptyView.findViewById(R.id.textView_message);
                textView.setText(getString(R.string.no_data));
            } else {
                // The rows are copied into a fresh list so that removeItem and setItem can change
                // it without touching the search result array.
                List<String[]> itemList = new ArrayList<>();
                for (String[] datum : data) {
                    itemList.add(datum);
                }

                ListItemAdapter listItemAdapter = (ListItemAdapter) getListAdapter();
                listItemAdapter.setItemList(itemList);
                listItemAdapter.notifyDataSetChanged();
            }
        }

        /**
         * 顯示對話盒
         *
         * @param type      0:訊息, 2:日期與時間
         * @param title     標題
         * @param message   內容
         * @param posButton 確定
         * @param negButton 取消
         * @param year      年
         * @param month     月(0:一月)
         * @param day       日
         * @param hour      時(24小時制)
         * @param minute    分
         */
        private void ShowDialogFragment(byte type, String title, String message,
                                        String posButton, String negButton,
                                        int year, int month, int day, int hour, int minute) {
            // At most one dialog is shown: a new one opens only when no fragment tagged
            // "AlertDialogFragment" is present.
            if (CheckDialogIsDismiss("AlertDialogFragment")) {
                FragmentManager fragmentManager = getFragmentManager();
                AlertDialogFragment alertDialogFragment = null;

                switch (type) {
                    //訊息
                    case 0: {
                        // Type 0 builds a message dialog from the title, message and button texts;
                        // the date fields are ignored.
                        alertDialogFragment = AlertDialogFragment.newMessageDialog(title, message,
                                posButton, negButton);
                    }
                    break;
                    //日期與時間
                    case 2: {
                        // Type 2 builds a date-time picker opened at the given values; title and
                        // message are ignored.
                        alertDialogFragment = AlertDialogFragment.newDateTimePickerDialog(posButton, negButton,
                                year, month, day, hour, minute);
                    }
                    break;
                }

                if (alertDialogFragment != null) {
                    // The fragment receives the result through onDialogFragmentClick.
                    alertDialogFragment.setOnDialogFragmentListener(this);
                    alertDialogFragment.show(fragmentManager, "AlertDialogFragment");
                }
            }
        }

        /**
         * 檢測對話盒是否消失
         *
         * @param tag 標記
         * @return true:消失 false:未消失
         */
        private boolean CheckDialogIsDismiss(String tag) {
            // Returns true only when no fragment with the tag is attached.
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * 清單介面卡
         */
        static class ListItemAdapter extends BaseAdapter implements View.OnClickListener {

            /**
             * Read by getView to decide whether rows show their change and delete buttons.
             */
            private boolean lInEditMode = false;
            private LayoutInflater lLayoutInflater;
            private List<String[]> lItemList;
            private RemindListFragment lFragment;
            /**
             * The row view whose change or delete button was tapped last; the fragment's dialog
             * callback reads it to know which record to act on.
             */
            private View lEventView;
            /**
             * Shared by getView and onClick for turning the stored millisecond string into fields
             * and text.
             */
            private Calendar lCalendar;
            private SimpleDateFormat lDateTimeFormat;

            //建構子
            public ListItemAdapter(RemindListFragment fragment) {
                lFragment = fragment;
                lLayoutInflater = (LayoutInflater) lFragment.getActivity()
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                lCalendar = Calendar.getInstance();
                // Pattern "yyyy/MM/ddE HH:mm" puts the short weekday name, taken from
                // day_of_week_1, directly after the day and before the time.
                lDateTimeFormat = new SimpleDateFormat("yyyy/MM/ddE HH:mm");
                DateFormatSymbols dateFormatSymbols = lDateTimeFormat.getDateFormatSymbols();
                dateFormatSymbols.setShortWeekdays(lFragment.getResources().getStringArray(R.array.day_of_week_1));
                lDateTimeFormat.setDateFormatSymbols(dateFormatSymbols);
            }

            public View getEventView() {
                return lEventView;
            }

            public void setEditMode(boolean inEditMode) {
                lInEditMode = inEditMode;
            }

            //清單填入資料
            public void setItemList(List<String[]> itemList) {
                lItemList = itemList;
            }

            //清單修改資料
            public void setItem(int position, String[] data) {
                lItemList.set(position, data);
            }

            //清單移除資料
            public void removeItem(int position) {
                lItemList.remove(position);
            }

            @Override
            public int getCount() {
                // Before setItemList is called the list is null, so the adapter reports zero rows.
                return lItemList == null ? 0 : lItemList.size();
            }

            @Override
            public Object getItem(int position) {
                return lItemList == null ? null : lItemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return lItemList == null ? -1 : position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // With no items there is nothing to bind, and the method returns null.
                if (lItemList == null || lItemList.isEmpty()) {
                    return null;
                }

                // A recycled view is reused as is; every text, tag and button state below is set
                // again so no old row's data remains.
                View listItem = convertView;
                if (listItem == null) {
                    listItem = lLayoutInflater.inflate(R.layout.remindsetting_listitem, null);
                }

                String[] data = lItemList.get(position);

                // Field 14 must parse as a long; a non-numeric value throws here.
                lCalendar.setTimeInMillis(Long.parseLong(data[14]));
                TextView textView = listItem.findViewById(R.id.textView_remindTime);
                textView.setText(lDateTimeFormat.format(lCalendar.getTime()));

                textView = listItem.findViewById(R.id.textView_name);
                textView.setText(data[5]);

                textView = listItem.findViewById(R.id.textView_time);
                textView.setText(data[7]);

                textView = listItem.findViewById(R.id.textView_department);
                textView.setText(data[8]);

                textView = listItem.findViewById(R.id.textView_doctor);
                textView.setText(data[9]);

                textView = listItem.findViewById(R.id.textView_number);
                textView.setText(data[10]);

                // The tag carries the position for setItem and removeItem and the record array
                // itself, so edits made through the tag reach the list.
                listItem.setTag(new Object[]{position, data});

                View button = listItem.findViewById(R.id.button_change);
                button.setVisibility(lInEditMode ? View.VISIBLE : View.INVISIBLE);
                button.setOnClickListener(this);
                // Each button's tag is its row view, letting onClick get back to the row and its
                // {position, record} tag.
                button.setTag(listItem);

                button = listItem.findViewById(R.id.button_delete);
                button.setVisibility(lInEditMode ? View.VISIBLE : View.INVISIBLE);
                button.setOnClickListener(this);
                button.setTag(listItem);

                return listItem;
            }

            @Override
            public void onClick(View view) {
                // Saved before opening any dialog, because the dialog's result arrives later in
                // the fragment's callback, which reads it back.
                lEventView = (View) view.getTag();
                switch (view.getId()) {
                    //編輯
                    case R.id.button_change: {
                        Object[] obj = (Object[]) lEventView.getTag();
                        String[] itemValue = (String[]) obj[1];

                        // The picker opens at the row's current reminder time, split into calendar
                        // fields.
                        lCalendar.setTimeInMillis(Long.parseLong(itemValue[14]));

                        lFragment.ShowDialogFragment(AlertDialogFragment.TYPE_DATE_TIME_PICKER, null, null,
                                lFragment.getString(R.string.confirm),
                                lFragment.getString(R.string.cancel),
                                lCalendar.get(Calendar.YEAR),
                                lCalendar.get(Calendar.MONTH),
                                lCalendar.get(Calendar.DAY_OF_MONTH),
                                lCalendar.get(Calendar.HOUR_OF_DAY),
                                lCalendar.get(Calendar.MINUTE));
                    }
                    break;
                    //刪除
                    case R.id.button_delete: {
                        // The delete dialog's message text is what onDialogFragmentClick compares
                        // against to recognize a delete confirmation.
                        lFragment.ShowDialogFragment(AlertDialogFragment.TYPE_MESSAGE, null,
                                lFragment.getString(R.string.delete_alert),
                                lFragment.getString(R.string.confirm),
                                lFragment.getString(R.string.cancel),
                                0, 0, 0, 0, 0);
                    }
                    break;
                }
            }
        }
    }

}
