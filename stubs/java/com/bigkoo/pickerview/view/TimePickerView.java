/*
 * Stand-in for the pickerview library's time picker, written from this app's callers.
 * Six wheels (year, month, day, hour, minute, second); the type flags choose which are shown and
 * each entry carries its label ("2024" + "年"). It opens on the current time; years run from
 * 1900 to 2100, and the day wheel follows the chosen month's length. Fields whose wheel is
 * hidden keep the current time's value. Submit calls the listener with the chosen date (seconds
 * precision) and no view (show() takes none).
 */
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIRST = {1900, 1, 1, 0, 0, 0};
    private static final int[] LAST = {2100, 12, 31, 23, 59, 59};

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;
    // year, month (1-12), day, hour, minute, second
    private final int[] values = new int[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels,
                          String submitText, String cancelText, boolean outSideCancelable) {
        super(context, 6, submitText, cancelText, outSideCancelable, 0);
        this.listener = listener;
        this.type = type;
        this.labels = labels;
        Calendar now = Calendar.getInstance();
        values[0] = now.get(Calendar.YEAR);
        values[1] = now.get(Calendar.MONTH) + 1;
        values[2] = now.get(Calendar.DAY_OF_MONTH);
        values[3] = now.get(Calendar.HOUR_OF_DAY);
        values[4] = now.get(Calendar.MINUTE);
        values[5] = now.get(Calendar.SECOND);
        for (int i = 0; i < 6; i++) {
            refresh(i);
        }
    }

    @Override
    protected void onWheelChanged(int index, int value) {
        values[index] = FIRST[index] + value;
        if (index < 2) {
            refresh(2);
        }
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onTimeSelect(calendar(values[2]).getTime(), null);
        }
    }

    private void refresh(int i) {
        int last = LAST[i];
        if (i == 2) {
            last = calendar(1).getActualMaximum(Calendar.DAY_OF_MONTH);
            values[2] = Math.min(values[2], last);
        }
        String[] shown = null;
        if (type[i]) {
            shown = new String[last - FIRST[i] + 1];
            for (int k = 0; k < shown.length; k++) {
                shown[k] = (FIRST[i] + k) + labels[i];
            }
        }
        fill(wheels[i], shown, values[i] - FIRST[i]);
    }

    private Calendar calendar(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(values[0], values[1] - 1, day, values[3], values[4], values[5]);
        return calendar;
    }
}
