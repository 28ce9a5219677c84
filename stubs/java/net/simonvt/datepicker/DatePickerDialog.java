/*
 * Stand-in for the simonvt date picker dialog, written from this app's callers. An
 * android.app.AlertDialog holding a DatePicker, with OK and Cancel buttons. Years given to and
 * reported by the dialog are shifted by yearOffset: the app passes 1911, so it works in ROC
 * years (AD - 1911) while the picker holds the AD date. The picker shows AD years: the year
 * labels and the boolean argument are taken and not used.
 */
package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final DatePicker datePicker;
    private final OnDateSetListener listener;
    private final int yearOffset;

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                            int dayOfMonth, boolean unused, int yearOffset, String[] yearLabels) {
        super(context);
        this.listener = listener;
        this.yearOffset = yearOffset;
        datePicker = new DatePicker(context);
        datePicker.init(year + yearOffset, monthOfYear, dayOfMonth, null);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            datePicker.clearFocus();
            listener.onDateSet(datePicker, datePicker.getYear() - yearOffset, datePicker.getMonth(),
                    datePicker.getDayOfMonth());
        }
    }
}
