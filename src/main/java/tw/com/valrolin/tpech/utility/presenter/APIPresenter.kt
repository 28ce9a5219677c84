/*
 * Builds a SOAP request for the WS15 service from resource strings and the caller's seven fields,
 * then runs it off the main thread in ApiTask. ApiTask shows the view's progress indicator before
 * the call, sends the request through HttpRequest in the background, and dismisses the indicator
 * when it finishes. The task holds the context only through a weak reference, so if the context
 * has been collected, the background step returns null without making a request.
 */
package tw.com.valrolin.tpech.utility.presenter

import android.content.Context
import android.os.AsyncTask
import java.lang.ref.WeakReference
import org.ksoap2.serialization.SoapObject
import tw.com.valrolin.tpech.R
import tw.com.valrolin.tpech.utility.HttpRequest
import tw.com.valrolin.tpech.utility.MySoapObject

class APIPresenter constructor(private val mContext: Context, private val mIView: APIContract.IView) : APIContract.IApiPresenter {

    override fun WS15(regDate: String, noonCode: String, deptCode: String, sectNo: String, regSeq: String, hospId: String, cellPhone: String) {
        val nameSpace = mContext.getString(R.string.service_name_space)
        val methodName = mContext.getString(R.string.service_method_15)
        // Each property name is paired with one argument in the order of the WS15 signature, so
        // reordering the calls does not change which value each name carries.
        val soapObject = MySoapObject(nameSpace, methodName).apply {
            addProperty("strREG_DATE", regDate)
            addProperty("strNOON_CODE", noonCode)
            addProperty("strHDEPT_CODE", deptCode)
            addProperty("strSECT_NO", sectNo)
            addProperty("strREG_SEQ", regSeq)
            addProperty("strHOSP_ID", hospId)
            addProperty("strCELLPHONE", cellPhone)
        }
        // The weak reference keeps a pending request from holding the context alive after it is
        // destroyed.
        val wContext = WeakReference(mContext)
        val iView = mIView
        val apiName = mContext.getString(R.string.service_method_15)
        // The thread-pool executor lets several tasks run in parallel instead of queuing behind
        // one another on AsyncTask's serial executor.
        ApiTask(wContext, iView, apiName, soapObject)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }


    class ApiTask constructor(private val wContext: WeakReference<Context>, private val iView: APIContract.IView, private val apiName: String, private val soapObject: SoapObject)
        : AsyncTask<Void, Void, Map<String, Any?>?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            iView.showProgress()
        }

        override fun doInBackground(vararg params: Void): Map<String, Any?>? {
            if (isCancelled)
                cancel(true)
            val context = wContext.get()
            var result: Map<String, Any?>? = null
            // The request runs only while the context is still reachable and apiName matches the
            // WS15 method name; in any other case the result stays null.
            if (context != null && apiName == context.getString(R.string.service_method_15)) {
                val url = context.getString(R.string.service_url)
                result = HttpRequest(context, url).getObj(apiName, soapObject)
            }
            return result
        }

        /**
         * This runs on the main thread after doInBackground, so it is safe to touch the view here.
         */
        override fun onPostExecute(result: Map<String, Any?>?) {
            iView.dismissProgress()
        }

    }

}
