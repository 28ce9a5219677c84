/*
 * Stand-in for the NCCC payment SDK's NCPSetup (billing), written from the app's caller
 * paymentActive.BaseGooglePayActivity. There is no NCCC service to set up here, so initInstance
 * does nothing.
 */
package tw.com.nccc.ncpayment.api;

import android.content.Context;

public final class NCPSetup {
    private NCPSetup() {
    }

    public static void initInstance(Context context, NCPServerType serverType) {
    }
}
