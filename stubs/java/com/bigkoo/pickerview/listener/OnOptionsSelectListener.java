/*
 * Stand-in for the pickerview library's options listener, written from this app's callers:
 * told the chosen index of each wheel when the picker's submit button is pressed.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
