/*
 * Stand-in for Google Pay's WalletConstants (billing), written from the app's caller
 * paymentActive.M10_I03_Fee_List; CM15I02_PayInfo passes the same value as the literal 3.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int TOTAL_PRICE_STATUS_FINAL = 3;

    private WalletConstants() {
    }
}
