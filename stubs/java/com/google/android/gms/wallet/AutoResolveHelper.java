/*
 * Stand-in for Google Pay's AutoResolveHelper (billing), written from the app's caller
 * paymentActive.BaseGooglePayActivity: the error result code of the payment sheet, and the
 * Status an error result Intent carries. Nothing here produces an error result (the NCCC
 * stand-in answers RESULT_CANCELED when unpaid), so getStatusFromIntent finds none in practice.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS_CODE = "com.google.android.gms.common.api.Status";

    private AutoResolveHelper() {
    }

    /** Null when there is no Intent or it carries no status. */
    public static Status getStatusFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) {
            return null;
        }
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, 0));
    }
}
