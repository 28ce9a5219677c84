/*
 * Pages a grid of hospitals, four per page, in a ViewPager and tracks one selected hospital across
 * all pages. instantiateItem inflates a page, fills its four slots from that page's sublist and
 * tags each filled slot with its global index, page times four plus slot. It also records these
 * slots in pages so a change of selection can redraw every slot that currently exists. A click, or
 * a call to selectView, goes through updateSelection, which stores the index, toggles the
 * checkmark and underline on each tracked view and, for clicks, calls the listener. destroyItem
 * drops the tracked views of any page the pager removes.
 */
package tw.com.valrolin.tpech;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.valrolin.tpech.utility.LogUtils;

public class HospitalPagerAdapter extends PagerAdapter {

    private static final int HOSPITALS_PER_PAGE = 4;
    private static final String TAG = "HospitalPagerAdapter";
    
    private final Context context;
    /**
     * Each inner list is one page; only its first four entries are shown, because the slot loop
     * runs exactly four times.
     */
    private final List<List<MainMenuActivity.CHospital>> imagePages;
    private final LayoutInflater inflater;
    /**
     * Holds the slot views of pages that currently exist, at most one per tag; empty slots have no
     * tag and are never stored.
     */
    private final List<View> pages = new ArrayList<>();
    private View.OnClickListener mListener;
    /**
     * A global index, page times four plus slot, so the default 0 selects the first hospital on
     * the first page.
     */
    private int selectedItemIndex = 0;

    /**
     * Built once on first use by flattening the pages, so later changes to imagePages do not show
     * up here.
     */
    private List<MainMenuActivity.CHospital> allHospitals;

    public HospitalPagerAdapter(
            Context context,
            List<List<MainMenuActivity.CHospital>> imagePages,
            View.OnClickListener listener) {
        this.context = context;
        this.imagePages = imagePages;
        this.inflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    private List<MainMenuActivity.CHospital> getAllHosp()
    {
        if (allHospitals == null)
        {
            List<MainMenuActivity.CHospital> hosp = new ArrayList<>();
            for (List<MainMenuActivity.CHospital> page : imagePages)
            {
                hosp.addAll(page);
            }
            allHospitals = hosp;
        }
        return allHospitals;
    }

    @Override
    public int getCount() {
        return imagePages != null ? imagePages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View pageView = inflater.inflate(R.layout.page_hospitals, container, false);

        int[] hospitalIds = {R.id.hosp_1, R.id.hosp_2, R.id.hosp_3, R.id.hosp_4};
        List<MainMenuActivity.CHospital> currentPage = imagePages.get(position);

        for (int i = 0; i < HOSPITALS_PER_PAGE; i++) {
            View itemView = pageView.findViewById(hospitalIds[i]);
            // Slots beyond the sublist size get null and are hidden.
            MainMenuActivity.CHospital idx = i < currentPage.size() ? currentPage.get(i) : null;
            // Example: page 2, slot 1 gets the index 2 * 4 + 1 = 9.
            setupHospitalView(itemView, idx, position * HOSPITALS_PER_PAGE + i);
            addPages(itemView);
            if (idx != null) {
                // Only filled slots get the selection look; an empty slot keeps the layout's
                // default state.
                updateViewSelection(itemView, position * HOSPITALS_PER_PAGE + i == selectedItemIndex);
            }
        }
        
        LogUtils.d(TAG, "Total pages count: " + pages.size());

        container.addView(pageView);
        return pageView;
    }

    private void setupHospitalView(View view, MainMenuActivity.CHospital hospital, int position) {
        ImageView imageView = view.findViewById(R.id.iv_hospital_image);
        AppCompatTextView textView = view.findViewById(R.id.tv_hospital_name);
        
        if (hospital != null) {
            imageView.setImageResource(hospital.getmHospRes());
            textView.setText(hospital.getmHospName());
            view.setVisibility(View.VISIBLE);
            // This integer tag is what addPages, destroyItem and updateSelection use to identify
            // the slot.
            view.setTag(position);
            
            view.setOnClickListener(v -> updateSelection(v, true));
        } else {
            // INVISIBLE rather than GONE keeps the slot's space, so the remaining slots stay in
            // their grid positions.
            view.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
        }
    }

    private void addPages(View view) {
        if (view.getTag() == null) { return; }

        for (int i = 0; i < pages.size(); i++)
        {
            View tag = pages.get(i);
            // A recreated page replaces the older view that has the same index instead of adding a
            // duplicate entry.
            if (tag.getTag() != null && tag.getTag().equals(view.getTag()))
            {
                pages.set(i, view);
                return;
            }
        }
        pages.add(view);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        final int indexStart = position * HOSPITALS_PER_PAGE;
        // Example: destroying page 1 removes the views tagged 4 to 7.
        pages.removeIf(hope -> {
            Object tag = hope.getTag();
            return tag instanceof Integer &&
                    ((Integer)tag >= indexStart && (Integer)tag < indexStart + HOSPITALS_PER_PAGE);
        });
        container.removeView(view);
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    public void selectView(int index)
    {
        // index is a position in pages, in the order views were added, not a hospital's global
        // index.
        if (index < 0 || index >= pages.size()) return;
        updateSelection(pages.get(index), false);
    }

    public void updateSelection(Object v, boolean callbackClickListener)
    {
        if (!(v instanceof View)) return;

        Object tagObj = ((View)v).getTag();

        if (tagObj == null || !(tagObj instanceof Integer)) return;

        Integer tag = (Integer) tagObj;

        // The index is stored even when its view does not exist yet, so instantiateItem marks the
        // slot when its page is created.
        this.selectedItemIndex = tag;

        for (View view : pages)
        {
            if (view.getTag() == null) continue;

            boolean mCurSelect = view.getTag().equals(tag);

            updateViewSelection(view, mCurSelect);

            // The listener fires only on the click path; selectView passes false, so a selection
            // made in code triggers no callback.
            if (mCurSelect && mListener != null && callbackClickListener)
                mListener.onClick(view);
        }
    }

    private void updateViewSelection(View view, boolean isSelected) {
        view.setSelected(isSelected);

        ImageView checkmark = view.findViewById(R.id.iv_checkmark);
        TextView textView = view.findViewById(R.id.tv_hospital_name);
        View underline = view.findViewById(R.id.view_underline);

        // 設置選中狀態的視覺效果
        checkmark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        underline.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    // 獲取所有醫院資料
    public List<MainMenuActivity.CHospital> getAllHospitals() {
        // Each call returns a new list, so changes made by the caller do not affect the cached
        // list.
        return new ArrayList<>(getAllHosp());
    }

    // 根據索引獲取特定醫院資料
    public MainMenuActivity.CHospital getHospitalAt(int index) {
        // An index out of range returns null instead of throwing.
        if (index >= 0 && index < getAllHosp().size()) {
            return getAllHosp().get(index);
        }
        return null;
    }
}
