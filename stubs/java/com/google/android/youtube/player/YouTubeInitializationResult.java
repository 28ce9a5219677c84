/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, written from the
 * app's caller BaseClass.YouTubeFailureRecoveryActivity. The only result this stand-in gives is
 * SERVICE_MISSING: there is no YouTube service on this host, and nothing the user can do about
 * it, so it is not user-recoverable.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    /** A plain dialog naming the error; there is no recovery action to offer. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name())
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
