/*
 * Shows the main menu for one hospital, starting from the hospital picked on the previous screen,
 * which arrives as an eight-element string array in the intent. On the new layout it builds a
 * pager of hospital tiles from the web-service hospital list, four per page, and a grid of
 * function tiles whose set depends on the selected hospital. Picking a tile, or a sub-hospital
 * from a bottom sheet, rewrites the shared selection fields (id, payment id, name, address) that
 * the navigation handlers pack into extras for the next screen. Function tiles start no screen
 * themselves: each fakes a click on a temporary view carrying a button id, so one onClick switch
 * routes for both layouts. Two worker threads, one fetching a hospital message over SOAP and one
 * fetching payment info, report back through one Handler that closes the progress dialog.
 */
package tw.com.valrolin.tpech;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import tw.com.valrolin.tpech.M12_MedUseQuery.M12_I01_MedicineInfo_Qry;
import tw.com.valrolin.tpech.M12_MedUseQuery.M12_I04_Med_Remind_List;
import tw.com.valrolin.tpech.M16_Refill.CM16I01_Refill_Main;
import tw.com.valrolin.tpech.M17_Escort_Remind.M17_Main;
import tw.com.valrolin.tpech.check.CheckRegisterActivity;
import tw.com.valrolin.tpech.consent.ConsentPrivate;
import tw.com.valrolin.tpech.department.DepartmentListActivity;
import tw.com.valrolin.tpech.department.ProgressListActivity;
import tw.com.valrolin.tpech.paymentActive.M10_I02_ID_Enter;
import tw.com.valrolin.tpech.paymentActive.M11_I01_My_Setting;
import tw.com.valrolin.tpech.paymentActive.M11_I02_My_Family_List;
import tw.com.valrolin.tpech.paymentActive.dataclass.CCallWebServices;
import tw.com.valrolin.tpech.paymentActive.dataclass.CGetTaiwanPayInfo;
import tw.com.valrolin.tpech.todo_list.ToDoListQuery;
import tw.com.valrolin.tpech.utility.AppHelper;
import tw.com.valrolin.tpech.utility.HospitalAdapter;
import tw.com.valrolin.tpech.utility.LogUtils;
import tw.com.valrolin.tpech.utility.SystemService;
import tw.com.valrolin.tpech.utility.model.HospitalData;

public class MainMenuActivity extends MyFragmentActivity implements View.OnClickListener {
    public static String strMedLoginID;
    /**
     * State of the current selection. bindView sets it first from the intent array, and
     * updateVariable replaces it when a tile or sub-hospital is picked. mPayHospitalId is
     * mHospitalID passed through the PaymentPrefix format string, and it is what the payment and
     * setting screens receive instead of the raw id. mEOutpatient is built only on the legacy
     * layout.
     */
    private String mHospitalID, mPayHospitalId, mHospitalName, mHospitalAddress, mEOutpatient;
    /**
     * Written by the worker thread in callAPI and read on the main thread in mHandler after the
     * message is sent.
     */
    private String mHospitalMsg;
    /**
     * Filled on the worker thread started by callTestAPI.
     */
    CGetTaiwanPayInfo cGetTaiwanPayInfo;
    /**
     * Cache for getHospital, so the intent extras are read at most once unless the array was
     * missing.
     */
    private String[] hospital;
    /**
     * Shared by callAPI and callTestAPI: each creates it only when null, shows it unless it is
     * already showing, and mHandler dismisses it.
     */
    private ProgressDialog myDialog;

    /**
     * Returns the "HOSPITAL" string array from the intent, or null when the intent has no extras.
     * A null result is not cached, so a later call reads the extras again. Callers use the array
     * only when it has exactly eight entries: index 0 is the id, 1 the name, 2 the address, 3 to 5
     * the three session texts, and 7 goes into the e-outpatient URL.
     */
    public String[] getHospital() {
        if (hospital != null) {
            return hospital;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return null;
        }
        hospital = bundle.getStringArray("HOSPITAL");
        return hospital;
    }

    /**
     * Returns the new main layout. Every layout test in this class compares against getNewMain, so
     * the legacy branches run only if this returns something else.
     */
    @Override
    protected int getLayout() {
        return getNewMain();
    }

    ArrayList<Integer> outside_func = new ArrayList<>(Arrays.asList(
            R.id.button_activeRegister,
            R.id.button_checkRegister,
            R.id.button_trafficGuide,
            R.id.button_setting,
            R.id.button_e_outpatient));
    ArrayList<Integer> all_func = new ArrayList<>(Arrays.asList(
            R.id.button_activeRegister,
            R.id.button_checkRegister,
            R.id.button_trafficGuide,
            R.id.button_setting,
            R.id.button_e_outpatient));

    /**
     * The SOAP message fetch in callAPI runs only for a layout other than the new main one.
     * Otherwise the inherited getWS02 is called, and the hospital pager is built only once
     * onGetWS02 runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getLayout() != getNewMain()) {
            callAPI();
        } else {
            getWS02();
        }
    }

    /**
     * The version check runs on every resume, including returns from the screens this menu starts,
     * not only at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callCheckVersionAPI();
    }

    /**
     * Top-level hospitals in display order. Tile positions, page math and findHospitalIndex all
     * index into this list, so it must not be reordered after the pager is built.
     */
    List<HospitalData> mHospitalList;

    /**
     * Converts the inherited mCWS02 result into mHospitalList, then builds the pager and function
     * tiles from it. This is the only place initHospitalItems is called.
     */
    @Override
    protected void onGetWS02() {
        mHospitalList = AppHelper.Companion.getWSHospital(mCWS02);
        initHospitalItems();
    }

    /**
     * One pager tile: the hospital name and the image resource shown for it.
     */
    class CHospital {
        private String mHospName;
        private int mHospRes;

        public CHospital(String mHospName, int mHospRes) {
            this.mHospName = mHospName;
            this.mHospRes = mHospRes;
        }

        public int getmHospRes() {
            return mHospRes;
        }

        public void setmHospRes(int mHospRes) {
            this.mHospRes = mHospRes;
        }

        public String getmHospName() {
            return mHospName;
        }

        public void setmHospName(String mHospName) {
            this.mHospName = mHospName;
        }
    }

    /**
     * Never returns null. Before onGetWS02 has filled the list it returns an empty list, which it
     * also stores, so page building and index lookups simply find nothing.
     */
    private List<HospitalData> getAllHospital() {
        if (mHospitalList == null) {
            mHospitalList = new ArrayList<>();
        }
        return mHospitalList;
    }

    /**
     * Splits the hospital list into pages of four tiles, keeping the order. For example, 10
     * hospitals give three pages holding indices 0-3, 4-7 and 8-9, so only the last page is short.
     * An empty list gives no pages.
     */
    private List<List<CHospital>> prepareImagePages() {
        int itemsPerPage = 4; // 每頁顯示4個項目
        List<List<CHospital>> imagePages = new ArrayList<>();

        for (int i = 0; i < getAllHospital().size(); i += itemsPerPage) {
            List<CHospital> page = new ArrayList<>();
            for (int j = i; j < i + itemsPerPage && j < getAllHospital().size(); j++) {
                page.add(new CHospital(getAllHospital().get(j).getHospName(), getAllHospital().get(j).getImg()));
            }
            imagePages.add(page);
        }
        return imagePages;
    }

    /**
     * Views walked by updateSelection to move the checkmark and underline.
     */
    private List<View> hospitalItems = new ArrayList<>();

    /**
     * Order matters here: the adapter must be set before the initial position, the page listener
     * and the next-page button use it. setupFunctionButtons runs last so the grid reflects the
     * mHospitalID that bindView read from the intent.
     */
    private void initHospitalItems() {
        ViewPager viewPager = findViewById(R.id.hospital_view_pager);

        // 建立頁面資料（每頁顯示4個項目）
        List<List<CHospital>> imagePages = prepareImagePages();

        // 建立Adapter並設定點擊事件
        HospitalPagerAdapter adapter = new HospitalPagerAdapter(
                this,
                imagePages,
                view -> {
                    showHospitalMenu(view);
                }
        );
        viewPager.setAdapter(adapter);
        /*
         * 設置圖片之初始位子
         */
        setupViewPagerInitialPosition(viewPager, adapter);

        /*
         * 設置圖片滑動監聽
         */
        setupViewPagerListener(viewPager, adapter);

        /*
         * 設置下一頁按鈕
         */
        setupNavigationButton(viewPager, adapter);
        /*
         * 設置顯示的功能
         */
        setupFunctionButtons();
    }

    /**
     * Jumps to the page that holds the hospital selected on the previous screen and marks that
     * tile.
     */
    private void setupViewPagerInitialPosition(ViewPager viewPager, HospitalPagerAdapter adapter) {
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the jump happens once on the first
                        // layout pass and not on every later relayout.
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 根據 mHospitalID 找到對應的位置
                        int position = findHospitalIndex(mHospitalID);
                        // When the id is in no top-level entry and in no sub-hospital list,
                        // findHospitalIndex returns -1 and the pager stays on page 0 with nothing
                        // marked.
                        if (position != -1) {
                            // 計算應該在哪一頁
                            int pageIndex = position / 4; // 每頁4個項目
                            if (pageIndex < adapter.getCount()) {
                                viewPager.setCurrentItem(pageIndex, true);
                                /*
                                 * 透過position更新底線
                                 */
                                adapter.selectView(position);
                                // The title comes from the intent array's name, not from the list
                                // entry, so when the match is a sub-hospital the title shows the
                                // name the previous screen passed.
                                String[] hospitalValue = getHospital();
                                if (hospitalValue != null && hospitalValue.length == 8) {
                                    // 更新標題
                                    TextView textView = findViewById(R.id.select_hosp);
                                    textView.setText(hospitalValue[1]);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns the top-level index of the entry that is the target or contains it, or -1. A null
     * target never matches.
     */
    private int findHospitalIndex(String targetHospId) {
        List<HospitalData> flatList =  getAllHospital();
        for (int i = 0; i < flatList.size(); i++) {
            // Entries without sub-hospitals are matched on their own id. Entries with
            // sub-hospitals are matched only through their children, so the parent's own id is
            // never compared.
            if (flatList.get(i).getSubHosp() == null || flatList.get(i).getSubHosp().isEmpty()) {
                if (flatList.get(i).getHospId().equals(targetHospId)) {
                    return i;
                }
            } else {
                for (int j = 0; j < flatList.get(i).getSubHosp().size(); j++) {
                    if (flatList.get(i).getSubHosp().get(j).getHospId().equals(targetHospId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * After a page change, asks the adapter to redraw the current selection so the mark stays in
     * step with the newly shown page.
     */
    private void setupViewPagerListener(ViewPager viewPager, HospitalPagerAdapter adapter) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int selectedPosition = adapter.getSelectedItemIndex();
                // A detached view is used only to carry the selected index in its tag, because the
                // adapter's updateSelection reads the position from a view tag.
                View targetView = new View(MainMenuActivity.this);
                targetView.setTag(selectedPosition);
                // 更新選中狀態
                adapter.updateSelection(targetView, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Tile click handler. The tile's tag holds its top-level position, and a tag that is not an
     * Integer is ignored.
     */
    private void showHospitalMenu(View view) {
        // 實作醫院選單顯示邏輯
        int position = view.getTag() instanceof Integer ? (Integer) view.getTag() : -1;
        if (position == -1) return;
        // A hospital with sub-hospitals opens a bottom sheet to choose among them. Any other
        // hospital is selected at once.
        List<HospitalData> subHospList = getAllHospital().get(position).getSubHosp();
        if (subHospList != null && !subHospList.isEmpty()) {
            // 使用 BottomSheetDialog
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_hospital, null);
            bottomSheetDialog.setContentView(sheetView);

            RecyclerView recyclerView = sheetView.findViewById(R.id.rvHospitalList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // Preselects the sub-hospital that is already current, and falls back to the first one
            // when the current id is null or belongs to none of them.
            int selectedHospital = 0;
            for (int i = 0; i < subHospList.size(); i++) {
                if (this.mHospitalID != null && this.mHospitalID.equals(subHospList.get(i).getHospId())) {
                    selectedHospital = i;
                    break;
                }
            }
            // Copied into an effectively final local because the lambda below cannot capture the
            // reassigned selectedHospital.
            int finalSelectedHospital = selectedHospital;
            HospitalAdapter adapter = new HospitalAdapter(subHospList, selectedIndex -> {
                bottomSheetDialog.dismiss();
                setSelectedHosp(subHospList, selectedIndex);
            });

            recyclerView.setAdapter(adapter);
            bottomSheetDialog.show();
            // The preselected sub-hospital is applied right away, before the user taps anything.
            // Opening the sheet on a new group therefore already switches the selection to its
            // first entry, even if the sheet is then dismissed.
            adapter.setSelectedIndex(finalSelectedHospital);
            setSelectedHosp(subHospList, finalSelectedHospital);
        } else {
            // The selection is applied here and in setSelectedHosp in the same order: id, then
            // fields and title, then the function grid, because the grid's set depends on the new
            // id and name.
            HospitalData data = getAllHospital().get(position);
            mHospitalID = data.getHospId();
            updateVariable(data);
            setupFunctionButtons();
        }
    }

    /**
     * The index must be a valid position in subHospList. The preselected index and the adapter's
     * reported index are the only callers' values.
     */
    private void setSelectedHosp(List<HospitalData> subHospList, int finalSelectedHospital) {
        HospitalData data = subHospList.get(finalSelectedHospital);
        mHospitalID = data.getHospId();
        updateVariable(data);
        setupFunctionButtons();
    }

    /**
     * Updates the selection fields and the on-screen title from one list entry. mEOutpatient is
     * left as it was.
     */
    private void updateVariable(HospitalData data) {
        mHospitalID = data.getHospId();
        // The payment id is derived from the raw id through a format string, so the two always
        // change together here.
        mPayHospitalId = getString(R.string.PaymentPrefix, data.getHospId());
        mHospitalName = data.getHospName();
        mHospitalAddress = data.getHospAddress();
        TextView textView = findViewById(R.id.select_hosp);
        textView.setText(data.getHospName());
    }

    /**
     * The "other hospitals" button pages forward and wraps around. It does nothing when there are
     * no pages.
     */
    private void setupNavigationButton(ViewPager viewPager, HospitalPagerAdapter adapter) {
        // 設定「其他醫院」按鈕點擊事件
        findViewById(R.id.layout_other_hosp).setOnClickListener(v -> {
            if (adapter == null || adapter.getCount() == 0) return;

            int currentItem = viewPager.getCurrentItem();
            // With 3 pages and page 2 showing, (2 + 1) % 3 = 0, so the pager returns to the first
            // page.
            int nextItem = (currentItem + 1) % adapter.getCount();
            viewPager.setCurrentItem(nextItem, true);
        });
    }

    /**
     * Shows and wires the function tiles for the current hospital. It is rerun on every selection
     * change, so every tile must be set in both branches, or a tile from the previous hospital
     * would stay visible.
     */
    private void setupFunctionButtons() {
        // The selected id is saved under "hospitalId" in the "SelectedHosp" preferences. A null or
        // empty id leaves the saved value untouched.
        if (this.mHospitalID != null && !this.mHospitalID.isEmpty()) {
            getSharedPreferences("SelectedHosp", MODE_PRIVATE)
                    .edit()
                    .putString("hospitalId", this.mHospitalID)
                    .apply();
        }
        FunctionItem[] items;
        // Entries are applied in array order, so a later entry for the same tile overrides an
        // earlier one, both in visibility and in click listener. For an ordinary hospital of this
        // kind, tiles 3 to 6 and 9 end up hidden. For 市府醫務室, entry 4 reshows tile 3 as the
        // medication service, and entry 9 reshows tile 9 as the to-do list.
        if (AppHelper.Companion.isOutHosp(this.mHospitalID)) {
            items = new FunctionItem[12];
            items[0] = new FunctionItem(R.id.function_1, R.drawable.function_reg, "行動掛號", R.id.button_activeRegister);
            items[1] = new FunctionItem(R.id.function_2, R.drawable.function_location, "交通指引", R.id.button_trafficGuide);
            items[2] = new FunctionItem(R.id.function_3, 0, "雲端醫院", 0);
            items[3] = new FunctionItem(R.id.function_4, 0, "看診進度", 0);
            // For 市府醫務室 the medication service takes tile 3, which entry 2 had just hidden,
            // instead of tile 5.
            if ("市府醫務室".equals(mHospitalName)) {
                items[4] = new FunctionItem(R.id.function_3, R.drawable.function_refill, "用藥服務", R.id.button_appointmentRemind);
            } else {
                items[4] = new FunctionItem(R.id.function_5, 0, "用藥服務", 0);
            }
            items[5] = new FunctionItem(R.id.function_6, 0, "行動繳費", 0);
            items[6] = new FunctionItem(R.id.function_7, R.drawable.icon_setting, "個人設定", R.id.button_setting);
            items[7] = new FunctionItem(R.id.function_8, R.drawable.icon_consent_signed, "同意書簽署", R.id.button_consent_signed);
            items[8] = new FunctionItem(R.id.function_9, 0, "待辦事項", 0);
            if ("市府醫務室".equals(mHospitalName)) {
                items[9] = new FunctionItem(R.id.function_9, R.drawable.icon_note, "待辦事項", R.id.button_todo_list);
            } else {
                items[9] = new FunctionItem(R.id.function_9, 0, "待辦事項", 0);
            }
            items[10] = new FunctionItem(R.id.function_10, R.drawable.icon_digital_schedule, "電子門診表", R.id.button_e_outpatient);
            // function_5 is hidden in the 市府醫務室 case too, so the previous hospital's tile does not stay.
            items[11] = new FunctionItem(R.id.function_5, 0, "雲端醫院", 0);
        } else {
            // Full set: all ten tiles visible, each routed to its legacy button id.
            items = new FunctionItem[] {
                    new FunctionItem(R.id.function_1, R.drawable.function_reg, "行動掛號", R.id.button_activeRegister),
                    new FunctionItem(R.id.function_2, R.drawable.function_progress, "看診進度", R.id.button_scheduleProgress),
                    new FunctionItem(R.id.function_3, R.drawable.function_pay, "行動繳費", R.id.button_payment),
                    new FunctionItem(R.id.function_4, R.drawable.function_refill, "用藥服務", R.id.button_appointmentRemind),
                    new FunctionItem(R.id.function_5, R.drawable.function_hosp, "雲端醫院", R.id.button_cloud_hospital),
                    new FunctionItem(R.id.function_6, R.drawable.function_location, "交通指引", R.id.button_trafficGuide),
                    new FunctionItem(R.id.function_7, R.drawable.icon_setting, "個人設定", R.id.button_setting),
                    new FunctionItem(R.id.function_8, R.drawable.icon_consent_signed, "同意書簽署", R.id.button_consent_signed),
                    new FunctionItem(R.id.function_9, R.drawable.icon_note, "待辦事項", R.id.button_todo_list),
                    new FunctionItem(R.id.function_10, R.drawable.icon_digital_schedule, "電子門診表", R.id.button_e_outpatient)
            };
        }

        // findViewById must find every tile id in the current layout.
        for (FunctionItem item : items) {
            View view = findViewById(item.viewId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tile does not start a screen itself. It builds a view with the target
                    // button id and clicks it, so onClick's switch is the single place that
                    // routes. A newResId of 0 makes the tile inert.
                    View tempView = new View(MainMenuActivity.this);
                    if (item.newResId <= 0) return;
                    tempView.setId(item .newResId);
                    tempView.setOnClickListener(MainMenuActivity.this);
                    tempView.performClick();
                }
            });
            setupFuncItem(view, item.imageRes, item.name);
        }
    }

    /**
     * A drawable of 0 means "hide this tile". Otherwise the tile is made visible again, since an
     * earlier hospital may have hidden it, and its icon and label are replaced.
     */
    private void setupFuncItem(View functionButton, int drawable, String functionName) {
        if (drawable == 0) {
            functionButton.setVisibility(View.GONE);
        } else {
            functionButton.setVisibility(View.VISIBLE);
            ImageView functionBg = functionButton.findViewById(R.id.function_bg);
            TextView functionNameText = functionButton.findViewById(R.id.function_name);
            functionBg.setImageResource(drawable);
            functionNameText.setText(functionName);
        }
    }

    /**
     * Marks only the given view as selected, showing its checkmark and underline and hiding them
     * on every other view in hospitalItems. Views are compared by identity.
     */
    private void updateSelection(View selectedView) {
        for (View view : hospitalItems) {
            boolean isSelected = view == selectedView;
            view.setSelected(isSelected);

            ImageView checkImage = view.findViewById(R.id.iv_checkmark);
            View underline = view.findViewById(R.id.view_underline);

            // 更新visibility
            checkImage.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            underline.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the selection from the intent array. With no array, or one that doesn't have exactly
     * eight entries, every selection field stays null, and the new layout's initial page lookup
     * then finds nothing.
     */
    @Override
    protected void bindView() {
        super.bindView();
        String[] hospitalValue = getHospital();
        if (hospitalValue == null || hospitalValue.length != 8) {
            return;
        }
        mHospitalID = hospitalValue[0];
        mPayHospitalId = getString(R.string.PaymentPrefix, mHospitalID);
        mHospitalName = hospitalValue[1];
        mHospitalAddress = hospitalValue[2];
        LogUtils.d("mHospitalAddress", mHospitalAddress);

        //取得電子門診url
        if (getLayout() != getNewMain()) {
            // The URL is built from a format string, a path string, the intent array's eighth
            // entry and the PDF file type string.
            mEOutpatient = getString(R.string.hospital_e_outpatient_url,
                    getString(R.string.hospital_e_outpatient_url_path),
                    hospitalValue[7],
                    getString(R.string.file_type_pdf));

            // The tv_h view is hidden for names that contain 門診部.
            if (mHospitalName.contains("門診部")) {
                findViewById(R.id.tv_h).setVisibility(View.GONE);
                Log.d("", "");
            }
            findViewById(R.id.button_payment).setVisibility(View.VISIBLE);
            findViewById(R.id.button_paymentQuery).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textView_title)).setText(mHospitalName);
            ((TextView) findViewById(R.id.textView_morning)).setText(hospitalValue[3]);
            ((TextView) findViewById(R.id.textView_afternoon)).setText(hospitalValue[4]);
            ((TextView) findViewById(R.id.textView_night)).setText(hospitalValue[5]);

            // These are the same ids the new layout's function tiles fake through temporary views,
            // so both layouts end up in the same switch cases.
            findViewById(R.id.button_back).setOnClickListener(this);
            findViewById(R.id.button_activeRegister).setOnClickListener(this);
            findViewById(R.id.button_trafficGuide).setOnClickListener(this);
            findViewById(R.id.button_scheduleProgress).setOnClickListener(this);
            findViewById(R.id.button_checkRegister).setOnClickListener(this);
            findViewById(R.id.button_appointmentRemind).setOnClickListener(this);
            findViewById(R.id.button_payment).setOnClickListener(this);
            findViewById(R.id.button_paymentQuery).setOnClickListener(this);
            findViewById(R.id.button_consent_signed).setOnClickListener(this);
            findViewById(R.id.button_setting).setOnClickListener(this);
            findViewById(R.id.button_medinfo).setOnClickListener(this);
            findViewById(R.id.btnMedRemind).setOnClickListener(this);
            findViewById(R.id.button_e_outpatient).setOnClickListener(this);
            findViewById(R.id.btnEscortRemind).setOnClickListener(this);
            findViewById(R.id.button_cloud_hospital).setOnClickListener(this);
        }
    }

    /*
     * 確認是否為新版主畫面(getNewMain),是為true,否為false
     */
    private boolean isMainMenuLayout2() {
        if (getLayout() == getNewMain())
            return true;
        else
            return false;
    }

    /**
     * Central router for both layouts. Legacy buttons arrive directly, and new-layout tiles arrive
     * as temporary views carrying these ids. Target screens read different extra keys ("HOSP_ID",
     * "hospitalID", "HospitalID" and so on), so key spelling must match each receiver exactly.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.button_back:   //返回上一頁
                finish();
                break;
            case R.id.button_payment:
                goPayment();
                break;
            case R.id.button_activeRegister:
                goRegister();
                break;
            case R.id.button_scheduleProgress:
                bundle = new Bundle();
                // WHICH is 1 here and 0 in goRegister, so the two entry points pass different
                // values.
                bundle.putByte("WHICH", (byte) 1);
                bundle.putString("HOSP_ID", mHospitalID);
                bundle.putString("HOSP_NAME", mHospitalName);
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                intent.setClass(this, ProgressListActivity.class);
                startActivity(intent);
                break;
            case R.id.button_trafficGuide:
                goTraffic();
                break;
            case R.id.button_paymentQuery:
                bundle = new Bundle();
                // The payment query and the setting screen get the prefixed payment id under
                // "HOSP_ID", not the raw hospital id.
                bundle.putString("HOSP_ID", mPayHospitalId);
                bundle.putString("HOSP_NAME", mHospitalName);
                bundle.putString("fun", "query");
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                intent.setClass(this, M11_I02_My_Family_List.class);
                startActivity(intent);
                break;
            case R.id.button_consent_signed:
                goConsentSign();
                break;
            case R.id.button_setting:
                bundle = new Bundle();
                bundle.putString("HOSP_ID", mPayHospitalId);
                bundle.putString("HOSP_NAME", mHospitalName);
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                intent.setClass(this, M11_I01_My_Setting.class);
                startActivity(intent);
                break;
            // When the virtual hospital app is installed, the user confirms and the app is
            // started. Otherwise the user confirms and is sent to its Google Play page. Cancel
            // does nothing in both cases.
            case R.id.button_cloud_hospital: //雲端醫院
                if (AppHelper.Companion.isPackageInstalled(this, getString(R.string.APP_Virtual_Hospital_PackageName))) {
                    showDialog(
                            getString(R.string.ALERT_SHOW_APP_START, getString(R.string.APP_Virtual_Hospital)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppHelper.Companion.tryStartApp(MainMenuActivity.this, getString(R.string.APP_Virtual_Hospital_PackageName));
                                }
                            });
                } else {
                    showDialog(
                            getString(R.string.ALERT_GO_GOOGLE_PLAY, getString(R.string.APP_Virtual_Hospital)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppHelper.Companion.tryGoGooglePlay(MainMenuActivity.this, getString(R.string.APP_Virtual_Hospital_PackageName));
                                }
                            });
                }
                break;
            case R.id.button_e_outpatient: //電子門診
                // The new layout opens the in-app e-outpatient screen with no hospital extras. The
                // legacy layout opens the PDF URL built in bindView.
                if (getLayout() == getNewMain()) {
                    bundle = new Bundle();
                    intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                    intent.setClass(this, EOutpatientActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(mEOutpatient));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Chrome is tried first. If no Chrome activity resolves, the package
                    // restriction is cleared so any handler for the URL may open it. If none
                    // exists, the click only logs.
                    intent1.setPackage("com.android.chrome");
                    try {
                        startActivity(intent1);
                    } catch (ActivityNotFoundException ex) {
                        // Chrome browser presumably not installed so allow user to choose instead
                        intent1.setPackage(null);
                        try {
                            startActivity(intent1);
                        } catch (ActivityNotFoundException ignored) {
                            LogUtils.d("EOutpatient", "No activity can open the link");
                        }
                    }
                }
                break;
            case R.id.button_medinfo:
                //用藥查詢
                bundle = new Bundle();
                bundle.putString("hospitalID", mHospitalID);
                bundle.putString("hospitalName", mHospitalName);
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                intent.setClass(this, M12_I01_MedicineInfo_Qry.class);
                startActivity(intent);
                break;
            case R.id.btnMedRemind:
                //用藥提醒
                bundle = new Bundle();
                bundle.putString("hospitalID", mHospitalID);
                bundle.putString("hospitalName", mHospitalName);
                bundle.putString("RemindTime", "");
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                intent.setClass(this, M12_I04_Med_Remind_List.class);
                startActivity(intent);
                break;
            case R.id.btnEscortRemind:
                //陪同就醫
                bundle = new Bundle();
                bundle.putString("HospitalID", mHospitalID);
                bundle.putString("hospitalName", mHospitalName);
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                intent.setClass(this, M17_Main.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.button_checkRegister:
                bundle = new Bundle();
                bundle.putString("HOSP_ID", mHospitalID);
                bundle.putString("HOSP_NAME", mHospitalName);
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                intent.setClass(this, CheckRegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.button_appointmentRemind:
                goRefill();
                break;
            case R.id.button_todo_list:
                bundle = new Bundle();
                bundle.putString("hospitalID", mHospitalID);
                bundle.putString("hospitalName", mHospitalName);
                bundle.putInt("isFrom", ToDoListQuery.IsFromToDoList);
                intent = new Intent();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
                intent.setClass(this, ToDoListQuery.class);
                startActivity(intent);
                break;
            // Starts the payment info fetch on a worker thread.
            case R.id.button_tw_pay:
                callTestAPI();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the payment flow with the prefixed payment id. On the new layout a list screen with
     * the payment menu from AppHelper opens; otherwise the ID entry screen opens.
     */
    private void goPayment() {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putString("HOSP_ID", mPayHospitalId);
        bundle.putString("HOSP_NAME", mHospitalName);
        bundle.putString("fun", "query");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
        if (isMainMenuLayout2()) {
            bundle.putString("title", "行動繳費");
            bundle.putString("fun", "query");
            intent.putParcelableArrayListExtra("data", AppHelper.Companion.getPayment());
            intent.setClass(this, CommonListActivity.class);
        } else
            intent.setClass(this, M10_I02_ID_Enter.class);
        // putExtras merges the bundle into the intent's extras, so the "data" list added above is
        // kept.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens registration. The new layout shows the registration menu list; the legacy layout goes
     * straight to the department list.
     */
    private void goRegister() {
        Bundle bundle = new Bundle();
        bundle.putByte("WHICH", (byte) 0);
        bundle.putString("HOSP_ID", mHospitalID);
        bundle.putString("HOSP_NAME", mHospitalName);
        Intent intent = new Intent();

        if (isMainMenuLayout2()) {
            bundle.putString("title", "行動掛號");
            intent.putParcelableArrayListExtra("data", AppHelper.Companion.getRegMenu());
            intent.setClass(this, RegListActivity.class);
        } else
            intent.setClass(this, DepartmentListActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //put "clear top" flag
        startActivity(intent);
    }

    /**
     * Only hospitals G, J and H get the in-app traffic guide. Each has its own map string, passed
     * next to the address and the AppHelper traffic list. For any other id, including null, Google
     * Maps directions open to the stored address and nothing else runs.
     */
    private void goTraffic() {

        Bundle bundle = new Bundle();
        bundle.putString("HospitalID", mHospitalID);
        bundle.putString("hospitalName", mHospitalName);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
        if (!"G".equals(mHospitalID) &&
                !"J".equals(mHospitalID) &&
                !"H".equals(mHospitalID)) {
            SystemService.openGoogleMapDirection(MainMenuActivity.this, mHospitalAddress);
            return;
        }
        bundle.putString("title", "交通指引");
        bundle.putString("address", mHospitalAddress);
        if ("G".equals(mHospitalID))
            bundle.putString("map", getString(R.string.map_g));
        else if ("J".equals(mHospitalID))
            bundle.putString("map", getString(R.string.map_j));
        else if ("H".equals(mHospitalID))
            bundle.putString("map", getString(R.string.map_h));
        intent.putParcelableArrayListExtra("data", AppHelper.Companion.getTraffic());
        intent.setClass(this, CommonListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the medication service. The new layout lists the refill menu that AppHelper builds for
     * the current hospital name; the legacy layout opens the refill main screen.
     */
    private void goRefill() {
        Bundle bundle = new Bundle();
        bundle.putString("HospitalID", mHospitalID);
        bundle.putString("HospitalName", mHospitalName);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
        if (isMainMenuLayout2()) {
            bundle.putString("title", "用藥服務");
            intent.putParcelableArrayListExtra("data", AppHelper.Companion.getRefillMenu(mHospitalName));
            intent.setClass(this, CommonListActivity.class);
        } else
            intent.setClass(this, CM16I01_Refill_Main.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens consent signing with the consent list from AppHelper, on both layouts.
     */
    private void goConsentSign() {
        Bundle bundle = new Bundle();
        bundle.putString("HospitalID", mHospitalID);
        bundle.putString("HospitalName", mHospitalName);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // put "clear top" flag
        bundle.putString("title", "同意書簽署");
        intent.putParcelableArrayListExtra("data", AppHelper.Companion.getConsent());
        intent.setClass(this, ConsentPrivate.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Yes/no dialog that forwards each button to its listener. Neither listener is null-checked,
     * so both must be non-null or tapping that button throws.
     */
    public static void showDialog(
            Context context,
            String message,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnClickListener leftListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onClick(dialog, id);
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        leftListener.onClick(dialog, id);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Confirm/cancel dialog. Only the confirm button runs the listener; cancel just closes the
     * dialog.
     */
    private void showDialog(
            String message,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(
                getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onClick(dialog, id);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Layout id of the new main menu, the reference value for every layout test in this class.
     */
    private int getNewMain() {
        return R.layout.main_menu_activity_03;
    }

    /**
     * One function tile: the tile view id, its icon (0 hides the tile), its label, and the button
     * id whose onClick case it triggers (0 gives no action).
     */
    private static class FunctionItem {
        final int viewId;
        final int imageRes;
        final String name;
        final int newResId;

        FunctionItem(int viewId, int imageRes, String name, int newResId) {
            this.viewId = viewId;
            this.imageRes = imageRes;
            this.name = name;
            this.newResId = newResId;
        }
    }

    /**
     * Makes a blocking SOAP 1.2 call for the selected hospital's messages, so it must run off the
     * main thread, as callAPI does. Returns the non-empty "MSG_CNT" values joined by newlines, or
     * "" on any transport error or empty response.
     */
    private String ws24() {
        String rtnString = "";
        String NAMESPACE = getString(R.string.service_name_space);
        String METHOD_NAME = getString(R.string.service_method_24);
        String URL = getString(R.string.service_domain);
        String FILE = getString(R.string.service_file);
        String SOAP_ACTION = getString(R.string.service_soap_action_24);
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("strHOSP_ID", mHospitalID);
        // The kind is fixed at "W3". Only the hospital id varies between calls.
        request.addProperty("strKind", "W3");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        // dotNet makes the ksoap2 envelope serialize the request in the style a .NET SOAP service
        // expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        MarshalBase64 marshal = new MarshalBase64();
        marshal.register(envelope);

        String resultString = null;
        try {
            MyHttpsTransportSE ht = new MyHttpsTransportSE(this, "regapp",
                    URL, 443,
                    FILE, 10000);
            ht.call(SOAP_ACTION, envelope);

            // The whole body's text form is kept, not just the response value, and parsed below.
            if (envelope.getResponse() != null) {
                resultString = envelope.bodyIn.toString();
                LogUtils.d("result1", resultString);
            }
        } catch (Exception e) {
            LogUtils.d("@@@@", "Exception=" + e.getMessage());
            // Any failure in the call, including a timeout, returns "", and mHandler treats that
            // as "no message to show".
            return "";
        }

        // "anyType{}" is the ksoap2 text form of an empty result, so such a body is treated as
        // having no messages.
        if (resultString != null && resultString.length() != 0 &&
                !resultString.contains("anyType{}")) {
            //jsonArray Item get field.
            int start = resultString.indexOf("=") + 1;
            // The JSON array lies between the first '=' and the last ';' of the body text. For a
            // body of X{R=[{"MSG_CNT":"a"},{},{"MSG_CNT":"b"}]; }, the slice is the array, the
            // middle entry is skipped for lacking MSG_CNT, and the result is "a\nb".
            int last = resultString.lastIndexOf(";");
            String JSonSrting = resultString.substring(start, last);

            rtnString = "";
            try {
                /* Create a new JSONArray object passing the actual jSon array string */
                JSONArray jArray = new JSONArray(JSonSrting);
                /* Loop through all the items in the json array */
                for (int i = 0; i < jArray.length(); i++) {
                    Object obj = jArray.get(i);
                    if (obj instanceof JSONObject) {
                        JSONObject jObjectR = jArray.getJSONObject(i);
                        // Entries with a missing or empty MSG_CNT are skipped, so no blank lines
                        // appear in the message.
                        if (!jObjectR.has("MSG_CNT") || TextUtils.isEmpty(jObjectR.getString("MSG_CNT")))
                            continue;
                        if (!TextUtils.isEmpty(rtnString))
                            rtnString += "\n";
                        rtnString += jObjectR.getString("MSG_CNT");
                    }
                }
            } catch (JSONException e) {
                // On a JSON error, the messages collected so far are returned.
                LogUtils.d("", "");
            }
        }
        return rtnString;
    }

    /**
     * Shows the shared progress dialog, fetches the hospital message with ws24 on a new thread,
     * and posts message 0 so mHandler closes the dialog and shows the text.
     */
    private void callAPI() {
        if (myDialog == null)
            myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        if (!myDialog.isShowing()) {
            myDialog.setTitle(getString(R.string.loading));
            myDialog.show();
        }
        Thread mThread = new Thread() {
            public void run() {
                mHospitalMsg = ws24();
                mHandler.sendEmptyMessage(0);
            }
        };
        mThread.start();
    }

    /**
     * Created on the thread that constructs the activity, so handleMessage runs on the main
     * thread. It ignores msg.what, so messages 0 and 1 get the same handling: both dialogs close,
     * and any non-empty mHospitalMsg is shown if the layout has a hospital_msg view.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            if (baseDialog != null && baseDialog.isShowing()) {
                baseDialog.dismiss();
            }
            // An empty message leaves hospital_msg with its existing text.
            if (!TextUtils.isEmpty(mHospitalMsg)) {
                MainMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (findViewById(R.id.hospital_msg) != null) {
                            ((TextView) findViewById(R.id.hospital_msg)).setText(mHospitalMsg);
                        }
                    }
                });
            }
        }
    };

    private String mString = "";
    private String mTotalAmt = "";

    /**
     * Same dialog handling as callAPI, but the worker fetches payment info for the selected
     * hospital and posts message 1.
     */
    private void callTestAPI() {

        if (myDialog == null)
            myDialog = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        if (!myDialog.isShowing()) {
            myDialog.setTitle(getString(R.string.loading));
            myDialog.show();
        }
        Thread mThread = new Thread() {
            public void run() {

                // Only the hospital id varies. The source "APP", locale "zh-TW", "1" for strWcp
                // and empty strings for the other options are fixed.
                String strHospId = mHospitalID;
                String fiorm = "APP";
                String strPrintView = "";
                String strHideSystem = "";
                String strHideCreditCard = "";
                String strHideOtherPayment = "";
                String strHideCreditInstallments = "";
                String strLocale = "zh-TW";
                String strWcp = "1";

                cGetTaiwanPayInfo = CCallWebServices.getTaiwanPayInfo(
                        MainMenuActivity.this,
                        strHospId,
                        fiorm,
                        strPrintView,
                        strHideSystem,
                        strHideCreditCard,
                        strHideOtherPayment,
                        strHideCreditInstallments,
                        strLocale,
                        strWcp);

                // Posted after cGetTaiwanPayInfo is assigned, so the handler runs after the result
                // is stored.
                mHandler.sendEmptyMessage(1);
            }
        };
        mThread.start();
    }
}
