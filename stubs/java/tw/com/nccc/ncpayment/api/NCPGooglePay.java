/*
 * Stand-in for the NCCC payment SDK's NCPGooglePay (billing: Google Pay through NCCC), written
 * from the app's callers paymentActive.BaseGooglePayActivity, M10_I03_Fee_List and
 * M15_FoodOrder.CM15I02_PayInfo. There is no Google Pay here, so it answers NOT ready and UNPAID:
 * canUserPayWithGoogle reports false, and requestPayment returns RESULT_CANCELED with no data to
 * the activity's onActivityResult.
 *
 * Only a test's own call changes that: setForTest(true, token) makes canUserPayWithGoogle report
 * true and makes requestPayment return RESULT_OK with an Intent from which
 * com.google.android.gms.wallet.PaymentData.getFromIntent gives
 * {"paymentMethodData":{"tokenizationData":{"token":"<token>"}}}. setForTest(false, null) restores
 * the default.
 *
 * Both answers come on the main looper. The result goes to the activity's protected
 * onActivityResult by reflection: nothing here starts a payment sheet activity whose result the
 * framework could deliver, and this reaches the activity's override the same way under
 * Robolectric and on a device.
 */
package tw.com.nccc.ncpayment.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import tw.com.nccc.ncpayment.callback.NCPGooglePayListener;

public class NCPGooglePay {
    private static boolean readyForTest;
    private static String tokenForTest;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NCPGooglePay(Activity activity, NCPStore store, NCPBuyer buyer) {
        this.activity = activity;
    }

    /**
     * For tests only. ready: what canUserPayWithGoogle reports. token: when ready and not null, a
     * payment succeeds with this token; else it is cancelled.
     */
    public static synchronized void setForTest(boolean ready, String token) {
        readyForTest = ready;
        tokenForTest = token;
    }

    public void canUserPayWithGoogle(final NCPGooglePayListener listener) {
        final boolean ready;
        synchronized (NCPGooglePay.class) {
            ready = readyForTest;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReadyToPayChecked(ready, ready ? null : "Google Pay is not available");
            }
        });
    }

    public void requestPayment(TransactionInfo transactionInfo, final int requestCode) {
        final String token;
        synchronized (NCPGooglePay.class) {
            token = readyForTest ? tokenForTest : null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    deliverResult(requestCode, Activity.RESULT_CANCELED, null);
                } else {
                    Intent data = new Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA,
                            "{\"paymentMethodData\":{\"tokenizationData\":{\"token\":"
                                    + JSONObject.quote(token) + "}}}");
                    deliverResult(requestCode, Activity.RESULT_OK, data);
                }
            }
        });
    }

    private void deliverResult(int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
