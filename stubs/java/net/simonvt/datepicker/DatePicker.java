/*
 * Stand-in for the simonvt date picker view, written from this app's callers. A FrameLayout
 * holding one android.widget.DatePicker in spinner mode (framework style Widget.DatePicker),
 * usable from XML; every call hands on to it. Years are plain AD years here: the ROC offset is
 * applied by DatePickerDialog only.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {
    private final android.widget.DatePicker picker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        picker.init(year, monthOfYear, dayOfMonth, listener == null ? null
                : new android.widget.DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(android.widget.DatePicker view, int y, int m, int d) {
                        listener.onDateChanged(DatePicker.this, y, m, d);
                    }
                });
    }

    public void setCalendarViewShown(boolean shown) {
        picker.setCalendarViewShown(shown);
    }

    public void setMinDate(long minDate) {
        picker.setMinDate(minDate);
    }

    public void setMaxDate(long maxDate) {
        picker.setMaxDate(maxDate);
    }

    public int getYear() {
        return picker.getYear();
    }

    /** Zero-based. */
    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
