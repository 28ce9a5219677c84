/*
 * Stand-in for the pickerview library's options picker, written from this app's callers.
 * Up to three wheels: setPicker gives linked levels (the second level's list depends on the
 * first choice, the third on the first two; a null level hides its wheel), setNPicker gives
 * independent ones. Entries show their toString(). A selection out of range is clamped; in
 * linked mode, turning a wheel sets the wheels below it back to their first entry. Submit calls
 * the select listener with the three indexes (0 for a hidden wheel) and no view (show() takes
 * none); turning a wheel calls the select-change listener.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;
    private final int[] selected = new int[3];
    private boolean linked;
    private List<T> items1;
    private List<List<T>> linked2;
    private List<List<List<T>>> linked3;
    private List<T> items2;
    private List<T> items3;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, String submitText,
                             String cancelText, int contentTextSizeSp, int[] selectOptions) {
        super(context, 3, submitText, cancelText, true, contentTextSizeSp);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        System.arraycopy(selectOptions, 0, selected, 0, 3);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        linked = true;
        items1 = options1;
        linked2 = options2;
        linked3 = options3;
        refresh();
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        linked = false;
        items1 = options1;
        items2 = options2;
        items3 = options3;
        refresh();
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        refresh();
    }

    @Override
    protected void onWheelChanged(int index, int value) {
        selected[index] = value;
        if (linked) {
            for (int i = index + 1; i < 3; i++) {
                selected[i] = 0;
            }
        }
        refresh();
        if (changeListener != null) {
            changeListener.onOptionsSelectChanged(selected[0], selected[1], selected[2]);
        }
    }

    @Override
    protected void onSubmit() {
        if (selectListener != null) {
            selectListener.onOptionsSelect(selected[0], selected[1], selected[2], null);
        }
    }

    /** Puts each level's current list on its wheel, clamping the selection to it. */
    private void refresh() {
        for (int i = 0; i < 3; i++) {
            List<?> items = level(i);
            String[] shown = null;
            if (items == null) {
                selected[i] = 0;
            } else {
                // An empty level still shows one blank entry, so the wheel keeps a value.
                shown = new String[Math.max(items.size(), 1)];
                shown[0] = "";
                for (int k = 0; k < items.size(); k++) {
                    shown[k] = String.valueOf(items.get(k));
                }
                selected[i] = Math.max(0, Math.min(selected[i], shown.length - 1));
            }
            fill(wheels[i], shown, selected[i]);
        }
    }

    private List<?> level(int i) {
        if (i == 0) {
            return items1;
        }
        if (!linked) {
            return i == 1 ? items2 : items3;
        }
        if (i == 1) {
            return at(linked2, selected[0]);
        }
        return at(at(linked3, selected[0]), selected[1]);
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }
}
