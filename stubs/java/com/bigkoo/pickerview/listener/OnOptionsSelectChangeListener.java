/*
 * Stand-in for the pickerview library's options change listener, written from this app's callers:
 * told the index of each wheel whenever the user turns one.
 */
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
