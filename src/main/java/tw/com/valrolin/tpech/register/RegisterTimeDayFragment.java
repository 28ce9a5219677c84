/*
 * Shows one day's clinic shifts as a list where each row has morning, afternoon and night slots,
 * and opens RegisterActionActivity for a tapped slot. newInstance packs the hospital and
 * department strings and the row list into the arguments; onCreate copies the strings into fields;
 * onActivityCreated hands the list to ListItemAdapter. getView styles each slot from flag fields
 * in its String[], using isToday and the shared static mToday. onClick combines the tapped slot's
 * fields with the fragment's fields into the launch Intent.
 */
package tw.com.valrolin.tpech.register;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.tpech.Constant;
import tw.com.valrolin.tpech.R;
import tw.com.valrolin.tpech.paymentActive.CCommon;

/**
 * 全天時段顯示頁
 */
@SuppressWarnings("unchecked")
public class RegisterTimeDayFragment extends ListFragment {

    /**
     * Copied from the arguments in onCreate; the adapter's onClick reads these directly through
     * its fragment reference and forwards them under the same keys, so onCreate must have run
     * before any slot is tapped.
     */
    private String mHospitalID;
    private String mHospitalName;
    private String mDepartmentID;
    private String mDepartmentName;

    /**
     * Refreshed each time isToday runs, so a process that stays alive past midnight compares
     * against the current date. isToday compares it to the row's date
     * string by exact equality, so both must use the same format.
     */
    private static String mToday = CCommon.DateToTaiwanDate(Constant.Companion.getTodayToString("yyyyMMdd"));

    /**
     * Each list element is one row: a String[] per slot at index 0, 1 and 2 (morning, afternoon
     * and night views), where a null slot means no shift in that part of the day.
     */
    public static RegisterTimeDayFragment newInstance(String hospitalID, String hospitalName, String departmentID, String departmentName, List<String[][]> shiftListItem) {
        RegisterTimeDayFragment fragment = new RegisterTimeDayFragment();
        Bundle bundle = new Bundle();

        // These keys are read back in onCreate and reused with the same names in the Intent that
        // onClick builds.
        bundle.putString("HOSP_ID", hospitalID);
        bundle.putString("HOSP_NAME", hospitalName);
        bundle.putString("HDEPT_CODE", departmentID);
        bundle.putString("HDEPT_NAME", departmentName);
        // The list is cast to ArrayList, so passing any other List implementation throws
        // ClassCastException here; onActivityCreated reads it back under the same key.
        bundle.putParcelableArrayList("SHIFT_LIST", (ArrayList) shiftListItem);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments are present, which holds when the fragment is created through
        // newInstance.
        Bundle bundle = getArguments();
        mHospitalID = bundle.getString("HOSP_ID");
        mHospitalName =bundle.getString("HOSP_NAME");
        mDepartmentID = bundle.getString("HDEPT_CODE");
        mDepartmentName = bundle.getString("HDEPT_NAME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.registertime_day, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter constructor calls getActivity().getSystemService, so getActivity() must be
        // non-null when this runs.
        Bundle bundle = getArguments();
        ListItemAdapter adapter = new ListItemAdapter(this);
        // setItem is called before setListAdapter because setItem does not notify the list of a
        // change.
        adapter.setItem((List) bundle.getParcelableArrayList("SHIFT_LIST"));
        setListAdapter(adapter);
    }
    //是否是今天
    private static boolean isToday(String stop, String full, String regDate){
        // Recomputed on every call, and getView calls this once per non-null slot, so each row
        // uses the date at the time it is drawn. The result is true only when the first argument
        // is "N", the second is "Y" and the date string equals today after
        // CCommon.DateToTaiwanDate, e.g. ("N", "Y", today) is true while ("Y", "Y", today) is
        // false.
        mToday = CCommon.DateToTaiwanDate(Constant.Companion.getTodayToString("yyyyMMdd"));
        // getView passes slot fields 10, 7 and 9 in that order. The first two must be non-null
        // because equals is called on them. A null date simply yields false.
        return stop.equals("N") && full.equals("Y") && regDate.equals(mToday);
    }

    /**
     * Binds each String[][] row to three slot frames and acts as the click listener for every
     * frame it enables, reading the slot array back from the frame's tag.
     */
    static class ListItemAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * These colors and the substitute suffix are resolved once in the constructor, so getView
         * does no resource lookups per slot.
         */
        private final int lTextColorBlue;
        private final int lTextColorBlack;
        private final String lSubstituteText;
        private LayoutInflater lLayoutInflater = null;
        /**
         * Used in onClick to read the hospital and department fields and to start the next
         * activity.
         */
        private RegisterTimeDayFragment lFragment;
        /**
         * Stays null until setItem is called; getCount then reports 0, so the list shows nothing
         * instead of failing.
         */
        private List<String[][]> lItemList;
        public ListItemAdapter(RegisterTimeDayFragment aFragment) {

            lFragment = aFragment;
            lLayoutInflater = (LayoutInflater) aFragment.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            Resources r = aFragment.getResources();
            lTextColorBlue = r.getColor(R.color.blue);
            lTextColorBlack = r.getColor(android.R.color.black);
            lSubstituteText = r.getString(R.string.substitute);
        }
        /**
         * Replaces the reference without notifying observers, so a list already on screen is not
         * refreshed by this call alone.
         */
        public void setItem(List<String[][]> aItem) {
            lItemList = aItem;
        }
        /**
         * Rows never take selection or clicks themselves; taps reach only the slot frames that
         * getView enables and gives a listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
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
            // The position doubles as the id; -1 is returned only when no list is set.
            return lItemList == null ? -1 : position;
        }
        /**
         * Runs the same steps for each of the three slots, and the order matters because later
         * checks override earlier ones: a base state from fields 6 and 7, then the today override
         * or the field-10 block, then a final check on fields 6 and 7 together.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent. A recycled view keeps whatever state an earlier row
                // left on it, which is why each slot resets its background before styling.
                convertView = lLayoutInflater.inflate(R.layout.registertime_day_listitem, null);
            }

            String[][] shift = lItemList.get(position);

            // Ends up as field 1 of the last non-null slot in morning, afternoon, night order, so
            // the night value wins when all three exist; it stays empty when all three slots are
            // null.
            String deptName = "";
            View frame = convertView.findViewById(R.id.frameLayout_morning);
            // Reset first because a recycled frame may still carry the gray background from an
            // earlier row.
            frame.setBackgroundResource(R.drawable.selector_item);

            // A missing slot hides all three of its texts and disables the frame, so it cannot be
            // tapped.
            if (shift[0] == null) {
                frame.setEnabled(false);
                convertView.findViewById(R.id.textView_morning).setVisibility(View.GONE);
                convertView.findViewById(R.id.textView_morningNote).setVisibility(View.GONE);
                convertView.findViewById(R.id.textView_morningSubstitute).setVisibility(View.GONE);
            }
            else {
                deptName = shift[0][1];
                // The whole slot array is the tag; onClick casts it back to String[] and reads
                // fields 0 to 5, 8, 9 and 11 from it.
                frame.setTag(shift[0]);

                TextView textView = convertView.findViewById(R.id.textView_morning);
                textView.setVisibility(View.VISIBLE);
                textView.setText(shift[0][3]);

                TextView substituteTextView = convertView.findViewById(R.id.textView_morningSubstitute);
                substituteTextView.setTextColor(lTextColorBlue);
                //代班醫師
                String substitute = shift[0][5];
                // A null or empty field 5 hides the substitute line; otherwise field 5 is shown
                // followed by the substitute suffix string.
                if (substitute == null || substitute.length() == 0) {
                    substituteTextView.setVisibility(View.GONE);
                }
                else {
                    substituteTextView.setVisibility(View.VISIBLE);
                    substituteTextView.setText(shift[0][5] + lSubstituteText);
                }
                //停診
                TextView stopTextView = convertView.findViewById(R.id.textView_morningNote);
                // Any value other than "N" in field 6 shows the holiday note and disables the
                // frame. Otherwise any value other than "N" in field 7 shows the full note and
                // disables it. Only when both are "N" is the frame blue, enabled and given this
                // adapter as its listener.
                if (!shift[0][6].equals("N")) {
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.holiday);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    // A recycled frame may still hold the listener an earlier row set, but a
                    // disabled view does not call onClick, so setEnabled(false) alone stops the
                    // tap.
                    frame.setEnabled(false);
                }
                // 無號
                else if (!shift[0][7].equals("N")) {
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.full);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }
                else {
                    stopTextView.setVisibility(View.GONE);
                    textView.setTextColor(lTextColorBlue);
                    frame.setEnabled(true);
                    frame.setOnClickListener(this);
                }

                //今天停診或是額滿已過
                if(isToday(shift[0][10], shift[0][7], shift[0][9])){
                    // Overrides the base state: with field 10 "N", field 7 "Y" and today's date,
                    // the frame is re-enabled and clickable while the full note stays visible.
                    // Example: fields 6="N", 7="Y", 10="N" on today's date are first disabled as
                    // full, then enabled here.
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.full);
                    textView.setTextColor(lTextColorBlue);

                    frame.setBackgroundResource(R.drawable.selector_item);
                    frame.setEnabled(true);
                    frame.setOnClickListener(this);
                }
                else if (shift[0][10].equals("Y")){
                    // Field 10 equal to "Y" grays and disables the slot whatever the base state
                    // was, and also turns the substitute text black.
                    textView.setTextColor(lTextColorBlack);
                    substituteTextView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }

                // Applied last so it beats the today override. Example: fields 6="Y", 7="Y",
                // 10="N" on today's date are enabled by isToday and then disabled again here with
                // the holiday note.
                if("Y".equals( shift[0][6])&&"Y".equals(shift[0][7])){  //雙重判斷
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.holiday);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }
            }

            // The afternoon slot repeats the morning steps on slot index 1 with its own views.
            frame = convertView.findViewById(R.id.frameLayout_afternoon);
            frame.setBackgroundResource(R.drawable.selector_item);

            if (shift[1] == null) {
                frame.setEnabled(false);
                convertView.findViewById(R.id.textView_afternoon).setVisibility(View.GONE);
                convertView.findViewById(R.id.textView_afternoonNote).setVisibility(View.GONE);
                convertView.findViewById(R.id.textView_afternoonSubstitute).setVisibility(View.GONE);
            }
            else {
                // Overwrites the section value taken from the morning slot whenever this slot
                // exists.
                deptName = shift[1][1];
                frame.setTag(shift[1]);

                TextView textView = convertView.findViewById(R.id.textView_afternoon);
                textView.setVisibility(View.VISIBLE);
                textView.setText(shift[1][3]);

                TextView substituteTextView = convertView.findViewById(R.id.textView_afternoonSubstitute);
                substituteTextView.setTextColor(lTextColorBlue);

                String substitute = shift[1][5];
                if (substitute == null || substitute.length() == 0) {
                    substituteTextView.setVisibility(View.GONE);
                }
                else {
                    substituteTextView.setVisibility(View.VISIBLE);
                    substituteTextView.setText(shift[1][5] + lSubstituteText);
                }

                TextView stopTextView = convertView.findViewById(R.id.textView_afternoonNote);
                if (!shift[1][6].equals("N")) {
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.holiday);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }
                // 無號
                else if (!shift[1][7].equals("N")) {
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.full);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }
                else {
                    stopTextView.setVisibility(View.GONE);
                    textView.setTextColor(lTextColorBlue);

                    frame.setEnabled(true);
                    frame.setOnClickListener(this);
                }

                //今天停診或是額滿已過
                if(isToday(shift[1][10], shift[1][7], shift[1][9])){
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.full);
                    textView.setTextColor(lTextColorBlue);

                    frame.setBackgroundResource(R.drawable.selector_item);
                    frame.setEnabled(true);
                    frame.setOnClickListener(this);
                }
                else if (shift[1][10].equals("Y")){
                    textView.setTextColor(lTextColorBlack);
                    substituteTextView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }

                if("Y".equals( shift[1][6])&&"Y".equals(shift[1][7])){  //雙重判斷
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.holiday);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }

            }

            // The night slot repeats the same steps on slot index 2; its field 1 is the final
            // section value when present.
            frame = convertView.findViewById(R.id.frameLayout_night);
            frame.setBackgroundResource(R.drawable.selector_item);

            if (shift[2] == null) {
                frame.setEnabled(false);
                convertView.findViewById(R.id.textView_night).setVisibility(View.GONE);
                convertView.findViewById(R.id.textView_nightNote).setVisibility(View.GONE);
                convertView.findViewById(R.id.textView_nightSubstitute).setVisibility(View.GONE);
            }
            else {
                deptName = shift[2][1];
                frame.setTag(shift[2]);

                TextView textView = convertView.findViewById(R.id.textView_night);
                textView.setVisibility(View.VISIBLE);
                textView.setText(shift[2][3]);

                TextView substituteTextView = convertView.findViewById(R.id.textView_nightSubstitute);
                substituteTextView.setTextColor(lTextColorBlue);

                String substitute = shift[2][5];
                if (substitute == null || substitute.length() == 0) {
                    substituteTextView.setVisibility(View.GONE);
                }
                else {
                    substituteTextView.setVisibility(View.VISIBLE);
                    substituteTextView.setText(shift[2][5]  + lSubstituteText);
                }

                TextView stopTextView = convertView.findViewById(R.id.textView_nightNote);
                if (!shift[2][6].equals("N")) {
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.holiday);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }
                // 無號
                else if (!shift[2][7].equals("N")) {
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.full);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }
                else {
                    stopTextView.setVisibility(View.GONE);
                    textView.setTextColor(lTextColorBlue);

                    frame.setEnabled(true);
                    frame.setOnClickListener(this);
                }

                //今天停診或是額滿已過
                if(isToday(shift[2][10], shift[2][7], shift[2][9])){
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.full);
                    textView.setTextColor(lTextColorBlue);

                    frame.setBackgroundResource(R.drawable.selector_item);
                    frame.setEnabled(true);
                    frame.setOnClickListener(this);
                }
                else if (shift[2][10].equals("Y")){
                    textView.setTextColor(lTextColorBlack);
                    substituteTextView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }

                if("Y".equals( shift[2][6])&&"Y".equals(shift[2][7])){  //雙重判斷
                    stopTextView.setVisibility(View.VISIBLE);
                    stopTextView.setText(R.string.holiday);
                    textView.setTextColor(lTextColorBlack);

                    frame.setBackgroundResource(R.color.gray_light);
                    frame.setEnabled(false);
                }
            }

            TextView deptNameTextView = ((TextView) convertView.findViewById(R.id.textView_section));
            // One section label per row, taken from the last non-null slot as described above.
            deptNameTextView.setText(deptName);

            return convertView;
        }
        @Override
        public void onClick(View view) {
            // Only non-null slots are tagged and only enabled frames receive clicks, so the tag
            // here is a slot array; it must hold at least 12 entries because index 11 is read.
            String[] shiftInfo = (String[]) view.getTag();
            Bundle bundle = new Bundle();

            String shiftCode = shiftInfo[0];		    // 時段代號
            String sectNo = shiftInfo[1];		        // 診號
            String drCode = shiftInfo[2];		        // 醫生代號
            String drName = shiftInfo[3];		        // 醫生姓名
            String subDrCode = shiftInfo[4];	        // 代班醫生代號
            String subDrName = shiftInfo[5];	        // 代班醫生姓名
            String notice = shiftInfo[8];		        // 注意事項
            String regDate = shiftInfo[9];		        // 看診日期
            String phoneFlag = shiftInfo[11];           // 免掛號旗標

            // Hospital and department come from the fragment rather than the slot, so every slot
            // in the list sends the same values; slot fields 6, 7 and 10 are not forwarded.
            bundle.putString("HOSP_ID", lFragment.mHospitalID);
            bundle.putString("HOSP_NAME", lFragment.mHospitalName);
            bundle.putString("HDEPT_CODE", lFragment.mDepartmentID);
            bundle.putString("HDEPT_NAME", lFragment.mDepartmentName);
            bundle.putString("DR_CODE", drCode);
            bundle.putString("DR_NAME", drName);
            bundle.putString("SUBDR_CODE", subDrCode);
            bundle.putString("SUBDR_NAME", subDrName);
            bundle.putString("REG_DATE", regDate);
            bundle.putString("NOON_CODE", shiftCode);
            bundle.putString("SECT_NO", sectNo);
            bundle.putString("NOTICE", notice);
            bundle.putString("PHONE_FLAG", phoneFlag);

            Intent intent = new Intent();
            intent.putExtras(bundle);
            // If a RegisterActionActivity is already in the task, the activities above it are
            // finished instead of another copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(lFragment.getActivity(), RegisterActionActivity.class);
            // Started through the fragment so the launch uses the fragment's host activity.
            lFragment.startActivity(intent);
        }
    }


}
