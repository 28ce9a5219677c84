/*
 * Stand-in for the NCCC payment SDK's NCPGooglePayListener (billing), written from the app's
 * caller paymentActive.BaseGooglePayActivity. See api.NCPGooglePay.
 */
package tw.com.nccc.ncpayment.callback;

public interface NCPGooglePayListener {
    void onReadyToPayChecked(boolean isReadyToPay, String errorMessage);
}
