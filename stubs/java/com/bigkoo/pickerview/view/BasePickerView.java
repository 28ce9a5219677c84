/*
 * Stand-in for the pickerview library's common dialog part, written from this app's callers.
 * A picker is an android.app.AlertDialog holding a row of android.widget.NumberPicker wheels,
 * with a submit button (which reports the choice, then dismisses) and a cancel button (which
 * only dismisses). Texts default to the framework's OK and Cancel. No styling, animation or
 * curved-wheel drawing.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class BasePickerView {
    protected final NumberPicker[] wheels;
    private final AlertDialog dialog;

    protected BasePickerView(Context context, int wheelCount, String submitText, String cancelText,
                             boolean outSideCancelable, int contentTextSizeSp) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        wheels = new NumberPicker[wheelCount];
        for (int i = 0; i < wheelCount; i++) {
            final int index = i;
            NumberPicker wheel = new NumberPicker(context);
            // The wheels are turned, not typed into.
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (contentTextSizeSp > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        contentTextSizeSp, context.getResources().getDisplayMetrics()));
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(index, newVal);
                }
            });
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            wheels[i] = wheel;
        }
        dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton(submitText != null ? submitText : context.getString(android.R.string.ok),
                        (d, which) -> onSubmit())
                .setNegativeButton(cancelText != null ? cancelText : context.getString(android.R.string.cancel), null)
                .create();
        dialog.setCanceledOnTouchOutside(outSideCancelable);
    }

    /** Shows the entries on a wheel (index 0 to length - 1) and selects one; null hides the wheel. */
    protected static void fill(NumberPicker wheel, String[] shown, int index) {
        if (shown == null) {
            wheel.setVisibility(View.GONE);
            return;
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        wheel.setDisplayedValues(shown);
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(index);
        wheel.setVisibility(View.VISIBLE);
    }

    /** The user turned wheel {@code index} to entry {@code value}. */
    protected abstract void onWheelChanged(int index, int value);

    /** Submit was pressed; the dialog dismisses itself afterwards. */
    protected abstract void onSubmit();

    public void show() {
        dialog.show();
    }
}
