/*
 * Sets up the NCCC Google Pay client on creation, asks it whether the user can pay, and records a
 * positive answer in mGooglePayIsReady. When the Google Pay sheet returns under request code 991,
 * the token is pulled out of the payment JSON and handed to subclasses through getPaymentToken. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, lets other code close
 * the activity by sending ACTION_FINISH_TW_PAY.
 */
package tw.com.valrolin.tpech.paymentActive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import org.json.JSONException
import org.json.JSONObject
import tw.com.valrolin.tpech.MyFragmentActivity
import tw.com.valrolin.tpech.R
import tw.com.valrolin.tpech.utility.LogUtils
import tw.com.nccc.ncpayment.api.NCPBuyer
import tw.com.nccc.ncpayment.api.NCPGooglePay
import tw.com.nccc.ncpayment.api.NCPServerType
import tw.com.nccc.ncpayment.api.NCPSetup
import tw.com.nccc.ncpayment.api.NCPStore
import tw.com.nccc.ncpayment.callback.NCPGooglePayListener

// Google pay 的功能都寫在這邊，並將 google pay 成功取到的 token 以抽象方法 getPaymentToken 回傳給
// 需要處理 googlePayToken 的物件
abstract class BaseGooglePayActivity : MyFragmentActivity(), NCPGooglePayListener {



    companion object {
        /**
         * Action that finishes this activity; it must be sent through LocalBroadcastManager, since
         * the receiver is registered only there.
         */
        const val ACTION_FINISH_TW_PAY = "taipei.gov.tpech.twpay.callback"
    }
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.d("twpayyy", "close basegooglepayactiviy")
            this@BaseGooglePayActivity.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration at the end of onCreate, so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
        LogUtils.d("twpayyy", "BroadcastReceiver unregistered.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Setup
        val mServiceType = NCPServerType.Production
        // Initialises the library for the production server before the NCPGooglePay client is
        // built below.
        NCPSetup.initInstance(applicationContext, mServiceType)


        // Setup Parameters
        val store = NCPStore()
        store.setMerchantName(getString(R.string.TaipeiCityHospital))
        //輸入支援的卡網路
        store.setSupportedNetworks(intArrayOf(5, 4, 3, 1))

        val buyer = NCPBuyer()
        //電話
        buyer.setPhoneNumberRequired(true)
        //運送資訊
        buyer.setShippingAddressRequired(false)
        //Email
        buyer.setEmailRequired(false)

        mNCPGooglePay = NCPGooglePay(this, store, buyer)

        // The answer is delivered to onReadyToPayChecked, because this activity implements
        // NCPGooglePayListener and is passed as the listener.
        mNCPGooglePay?.canUserPayWithGoogle(this)

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(finishReceiver, IntentFilter(ACTION_FINISH_TW_PAY))
        LogUtils.d("twpayyy", "BroadcastReceiver registered.")
    }

    protected var mNCPGooglePay: NCPGooglePay? = null
    var mGooglePayIsReady = false



    override fun onReadyToPayChecked(isReadyToPay: Boolean, errorMessage: String?) {

        LogUtils.d("Pay with Google availability", isReadyToPay.toString())

        // A false answer leaves the flag unchanged, and errorMessage is not used.
        if (isReadyToPay) {
            mGooglePayIsReady = true
        }
    }
    /**
     * Reads paymentMethodData.tokenizationData.token from the payment JSON. For example,
     * {"paymentMethodData":{"tokenizationData":{"token":"abc"}}} yields "abc", while a missing key
     * throws JSONException and yields null.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData): String? {


        val paymentInformation = paymentData.toJson() ?: return null

        try {

            val paymentMethodData =
                JSONObject(paymentInformation).getJSONObject("paymentMethodData")

            val tokenizationData = paymentMethodData.getJSONObject("tokenizationData")

            return tokenizationData.getString("token")


        } catch (e: JSONException) {
            Log.e("handlePaymentSuccess", "Error: $e")
            return null
        }
    }
    private fun handleError(statusCode: Int) {
        val errorMessage = String.format("Error code: %d", statusCode)
        Log.w("loadPaymentData failed", errorMessage)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {

            // Value passed in AutoResolveHelper
            991 -> {
                when (resultCode) {

                    // With null data nothing is called. Otherwise getPaymentToken always runs, and
                    // receives null if the intent holds no PaymentData or the token cannot be
                    // parsed.
                    RESULT_OK ->
                        data?.let { intent ->
                            getPaymentToken(PaymentData.getFromIntent(intent)?.let(::handlePaymentSuccess))
                        }

                    RESULT_CANCELED -> {
                        // The user cancelled the payment attempt
                    }

                    // Errors are only logged with their status code; getPaymentToken is not
                    // called, so subclasses receive nothing.
                    AutoResolveHelper.RESULT_ERROR -> {
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode)
                        }
                    }

                }
            }
        }
    }

    /**
     * Implemented by subclasses to use the extracted token; the argument is null when extraction
     * failed.
     */
    abstract fun getPaymentToken(googlePayToken: String?)


}
