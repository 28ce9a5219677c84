/*
 * Sends SOAP 1.1 requests over HTTPS to a host, path and namespace taken from string resources.
 * The action is the namespace plus the method name. getResult parses the reply's first property as
 * JSON and upper-cases every key through transToUpperObject and transToArray. It then folds the
 * success flag, message and result list into a CResult, which getObj turns into a map under the
 * msg and obj keys. getStringResult returns the raw first property instead, and getString defers
 * that call inside a function. Failures are not thrown to the caller; the exception text becomes
 * the message or the string.
 */
package tw.com.valrolin.tpech.utility

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.MarshalBase64
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpsServiceConnectionSE
import org.ksoap2.transport.HttpsTransportSE
import tw.com.valrolin.tpech.MyConnection
import tw.com.valrolin.tpech.R
import tw.com.valrolin.tpech.utility.model.CResult
import tw.com.valrolin.tpech.utility.model.Constant
import java.util.Locale

class HttpRequest(private val mContext: Context, private val mUrl: String) {

    private val apiTimeout: Int = 20000

    private fun generateMap(msg: String?, obj: Any?): MutableMap<String, Any?> {
        val map: MutableMap<String, Any?> = HashMap()
        map[Constant.MAP_KEY_MSG] = msg
        map[Constant.MAP_KEY_OBJ] = obj
        return map
    }

    fun getObj(apiName: String, soapObject: SoapObject): Map<String, Any?> {
        val NAME_SPACE: String = mContext.getString(R.string.service_name_space)
        val cResult: CResult = getResult(apiName, soapObject, NAME_SPACE)
        val jsonArray: JSONArray? = cResult.jsonArray
        // A missing or empty array ends here with the message and a null obj. The message may be
        // server text, exception text or, for method 15, the raw reply.
        if (jsonArray == null || jsonArray.length() == 0) {
            return generateMap(cResult.msg, null)
        }

        if (jsonArray.optJSONObject(0) != null) {
            if (apiName == mContext.getString(R.string.service_method_15)) return generateMap(
                    null,
                    Unit
                )
        }

        return generateMap(null, null)
    }

    /**
     * Nothing is sent until the returned function is invoked, and each invocation sends the
     * request again.
     */
    fun getString(apiName: String, soapObject: SoapObject): () -> String {
        return {
            val NAME_SPACE: String = mContext.getString(R.string.service_name_space)
            getStringResult(
                apiName,
                soapObject,
                NAME_SPACE
            )
        }
    }

    /**
     * Yields the reply's first property as text. It gives an empty string when the body is not a
     * SoapObject, and the exception's text if the call fails, so errors arrive as ordinary
     * strings.
     */
    private fun getStringResult(
        apiName: String,
        request: SoapObject,
        NAME_SPACE: String
    ): String {
        val envelope: SoapSerializationEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        // dotNet makes ksoap2 encode parameters in the form .NET services expect, and
        // MarshalBase64 lets byte arrays be sent as base64.
        envelope.dotNet = true
        envelope.outputSoapObject = request

        MarshalBase64().register(envelope)

        var result: String = ""

        val transport = HttpsTransportSE(
            mContext.getString(R.string.service_domain),
            443,
            mContext.getString(R.string.service_file),
            15000
        )

        try {
            MyConnection.getContext(mContext, "regapp")


            val serviceConnection = transport.serviceConnection
            (serviceConnection as HttpsServiceConnectionSE)

            transport.call(NAME_SPACE + apiName, envelope)
            val sr = envelope.bodyIn as? SoapObject
            result = sr?.getProperty(0)?.toString() ?: ""
        } catch (ex: Exception) {
            LogUtils.d(Constant.APP_TAG, ex.toString())
            result = ex.toString()
        }

        return result
    }

    private fun getResult(apiName: String, request: SoapObject, NAME_SPACE: String): CResult {
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)

        envelope.dotNet = true
        envelope.outputSoapObject = request

        MarshalBase64().register(envelope)

        // Stays an empty message with no array when the flag is neither Y nor N, or when the reply
        // has no first property.
        var cResult = CResult("", null)

        val transport = HttpsTransportSE(
            mContext.getString(R.string.service_domain),
            443,
            mContext.getString(R.string.service_file),
            15000
        )

        try {
            MyConnection.getContext(mContext, "regapp")


            val serviceConnection = transport.serviceConnection
            (serviceConnection as HttpsServiceConnectionSE)

            transport.call(NAME_SPACE + apiName, envelope)

            // This method's reply is kept as raw text in msg and is not parsed as JSON.
            if (apiName == mContext.getString(R.string.service_method_15)) {
                val sr = envelope.bodyIn as? SoapObject

                cResult = CResult(sr?.getProperty(0)?.toString(), null)
            } else {
                val sr = envelope.bodyIn as? SoapObject
                val srStr = sr?.getProperty(0)?.toString()
                if (srStr != null) {
                    // A reply that is not a JSON object makes this throw, and the catch below
                    // turns it into an error message.
                    val upperSr = transToUpperObject(JSONObject(srStr))

                    val isSuccess = getObjectFromJson(upperSr, Constant.RESPONSE_KEY_SUCCESS) as? String
                    if (isSuccess != null && isSuccess == "Y") {
                        val jsonArray = getObjectFromJson(upperSr, Constant.RESPONSE_KEY_RESULT) as? JSONArray

                        // For example, ISSUCCESS "Y" with a RESULTLIST of two items gives no
                        // message and the list. With an empty or missing list, it gives MESSAGE
                        // plus that list or null.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            cResult = CResult(null, jsonArray)
                        } else {
                            val message = getObjectFromJson(upperSr, Constant.RESPONSE_KEY_MESSAGE)
                            cResult = CResult((message as? String), jsonArray)
                        }

                    } else if (isSuccess == "N") {
                        val message = getObjectFromJson(upperSr, Constant.RESPONSE_KEY_MESSAGE)
                        cResult = CResult((message as? String), null)
                    }
                }
            }
        } catch (ex: Exception) {
            LogUtils.d(Constant.APP_TAG, ex.toString())
            cResult = CResult(ex.toString(), null)
        }

        return cResult
    }

    companion object {
        /**
         * Upper-cases the key to match transToUpperObject, so "isSuccess" finds "ISSUCCESS".
         * Returns null when the key is absent, holds JSON null, or the lookup throws.
         */
        fun getObjectFromJson(response: JSONObject, key: String): Any? {
            try {
                val value = key.uppercase(Locale.getDefault())
                if (response.has(value) && !response.isNull(value)) {
                    return response.get(value)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * Copies only nulls, strings, objects and arrays, recursing into the last two; numbers and
     * booleans are dropped. accumulate merges keys that differ only in case, so "a":"1" and
     * "A":"2" become one "A" array holding both values.
     */
    private fun transToUpperObject(response: JSONObject): JSONObject {
        val upperObj = JSONObject()
        val keys: Iterator<String> = response.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value: Any? = response.get(key)
            val upperKey = key.uppercase(Locale.getDefault())
            when (value) {
                null -> {
                    upperObj.accumulate(upperKey, value)
                }
                is String -> {
                    upperObj.accumulate(upperKey, value)
                }
                is JSONObject -> {
                    val newObj = transToUpperObject(value)
                    upperObj.accumulate(upperKey, newObj)
                }
                is JSONArray -> {
                    val newArray = transToArray(response.getJSONArray(key))
                    upperObj.accumulate(upperKey, newArray)
                }
            }

        }
        return upperObj
    }

    /**
     * Keeps only strings and upper-cased objects. Other elements are dropped, so later items move
     * to lower indexes.
     */
    private fun transToArray(response: JSONArray): JSONArray {
        val upperArray = JSONArray()
        val count = response.length()
        for (i in 0 until count) {
            val obj: Any? = response.get(i)

            if (obj != null) {
                if (obj is JSONObject) {
                    val newObj = transToUpperObject(obj)
                    upperArray.put(newObj)
                } else if (obj is String) {
                    upperArray.put(obj)
                }
            }
        }
        return upperArray
    }
}
