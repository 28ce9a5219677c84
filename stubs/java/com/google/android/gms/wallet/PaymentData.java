/*
 * Stand-in for Google Pay's PaymentData (billing), written from the app's caller
 * paymentActive.BaseGooglePayActivity: the payment sheet's answer as JSON, carried in a result
 * Intent. No Google Pay sheet exists here; the only producer is the NCCC stand-in
 * (tw.com.nccc.ncpayment.api.NCPGooglePay), and only after a test's own call set a token there.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    /** The result Intent extra that holds the JSON; written by the NCCC stand-in. */
    public static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** Null when the Intent carries no payment data. */
    public static PaymentData getFromIntent(Intent data) {
        String json = data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
