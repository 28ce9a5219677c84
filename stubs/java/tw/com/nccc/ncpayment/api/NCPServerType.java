/*
 * Stand-in for the NCCC payment SDK's NCPServerType (billing), written from the app's caller
 * paymentActive.BaseGooglePayActivity. The stand-in talks to no server of any type.
 */
package tw.com.nccc.ncpayment.api;

public enum NCPServerType {
    Production
}
