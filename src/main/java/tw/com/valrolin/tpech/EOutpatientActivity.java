/*
 * Lists hospitals that offer an electronic outpatient document in an expandable list and opens the
 * chosen one's PDF link. onCreate calls getWS02, and when the result arrives in onGetWS02 the
 * activity stores it and calls bindView. bindView copies the shared hospital list and drops
 * branches and hospitals with no e-outpatient value. It then builds the group-to-children map for
 * CommonExpandableAdapter and wires the click listeners. A group with no children opens its own
 * link directly; any other group expands, and a tap on a child opens that child's link through
 * goFunction, which builds the URL from string resources.
 */
package tw.com.valrolin.tpech;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.CommonExpandableAdapter;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.model.HospitalData;

public class EOutpatientActivity extends MyFragmentActivity {

    private ExpandableListView mListView = null;
    private CommonExpandableAdapter<HospitalData, HospitalData> mAdapter = null;
    private List<HospitalData> mAllHosp;

    @Override
    protected String getViewTitle() {
        return getString(R.string.hospital_e_outpatient);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result comes back through the onGetWS02 override, which stores it and then rebuilds
        // the list.
        getWS02();
    }

    @Override
    protected void onGetWS02()
    {
        // bindView replaces this value with a copy of getHospitalDataList, so this result only
        // decides whether the list is built at all.
        mAllHosp = AppHelper.Companion.getWSHospital(mCWS02);
        bindView();
    }

    protected void bindView() {
        super.bindView();

        // Until onGetWS02 has stored a non-null result, bindView stops here and shows no list.
        if(mAllHosp == null) return;

        // The copy holds references only, so removeIf affects the copy while setSubHosp below
        // changes the shared HospitalData objects.
        mAllHosp = new ArrayList<>(AppHelper.Companion.getHospitalDataList());

        //若無院區或院區無電子門診 则不顯示
        mAllHosp.removeIf(hope -> {
            if (hope.getSubHosp() != null && !hope.getSubHosp().isEmpty()) {
                // Filters a copy of the branch list and stores it back on the hospital, so later
                // reads of getSubHosp see only branches that have a value.
                List<HospitalData> data = new ArrayList<>(hope.getSubHosp());

                //過濾子節點
                data.removeIf(hosp -> (hosp.getEOutpatient() == null||
                        hosp.getEOutpatient().isEmpty()));

                hope.setSubHosp(data);
            }
            //沒有院區 且 無電子門診
            boolean filterPref = (hope.getSubHosp() == null || hope.getSubHosp().isEmpty());
            boolean filterEO = hope.getEOutpatient() == null || hope.getEOutpatient().isEmpty();
            return filterPref && filterEO;
        });

        final Map<HospitalData, List<HospitalData>> data = new HashMap<>();

        for (HospitalData hosp : mAllHosp) {
            List<HospitalData> subHosp = hosp.getSubHosp();

            // A null branch list becomes an empty list, so the adapter gets a child list for every
            // group.
            if(subHosp == null) {
                subHosp = new ArrayList<>();
            }
            data.put(hosp, subHosp);
        }

        mAdapter = new CommonExpandableAdapter<HospitalData, HospitalData>(this, mAllHosp, data, R.layout.layout_group_item, R.layout.layout_child_item) {
            @Override
            public void bindGroupView(View view, HospitalData group, boolean isExpanded, int groupPosition) {
                TextView txtGroupen = view.findViewById(R.id.group);
                txtGroupen.setText(group.getHospName());
                // The right-hand arrow shows whether the group is expanded; the left, top and
                // bottom drawables are cleared.
                txtGroupen.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        isExpanded?R.drawable.button_up:R.drawable.button_dn, 0);
            }

            @Override
            public void bindChildView(View view, HospitalData data, boolean isLastChild, int groupPosition, int childPosition) {
                TextView txtChild = view.findViewById(R.id.child);
                txtChild.setText(data.getHospName());
            }
        };

        mListView = findViewById(R.id.expandableList);
        mListView.setAdapter(mAdapter);
        LogUtils.d("", "");
        //Listview Group click listener
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                HospitalData hosp = (HospitalData) mAdapter.getGroup(groupPosition);

                // 沒有子資料才進入連結
                if (hosp.getSubHosp() == null || hosp.getSubHosp().isEmpty())
                    goFunction(hosp.getEOutpatient());
                else
                    return false;

                return true;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                HospitalData hosp = (HospitalData) mAdapter.getChild(groupPosition, childPosition);
                // Returning false leaves the click marked as not handled after the link is opened.
                goFunction(hosp.getEOutpatient());
                return false;
            }
        });

        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

    }

    private void goFunction(String urlName)
    {
        // A null or empty name means nothing happens.
        if (urlName == null || urlName.isEmpty()) return;

        // The URL format resource receives the path, the hospital's name and the PDF file type as
        // its three arguments.
        String url = getString(R.string.hospital_e_outpatient_url,
                getString(R.string.hospital_e_outpatient_url_path), urlName, getString(R.string.file_type_pdf));

        if (url.isEmpty()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no app can open the link, the failure is only logged and the user gets no message.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                LogUtils.d("EOutpatient", "No activity can open the link");
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.base_expandable_list_activity;
    }
}
