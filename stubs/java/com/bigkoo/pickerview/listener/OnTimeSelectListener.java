/*
 * Stand-in for the pickerview library's time listener, written from this app's callers: told the
 * chosen date when the time picker's submit button is pressed.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
