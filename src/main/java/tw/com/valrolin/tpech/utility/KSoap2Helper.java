/*
 * Each request gets its own Call token and thread; invoke builds a SOAP 1.1 envelope and sends it
 * over HTTPS, and every callback goes through post, which drops it once its token is cancelled or
 * the helper is destroyed. callMethodAsync keeps only the latest token, so a newer call silences
 * an older one, while callMultiMethodAsync keeps none, leaving those calls to be silenced only by
 * onActivityDestroy.
 */
package tw.com.valrolin.tpech.utility;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Calls a method of one SOAP service on a background thread and reports back on the main thread:
 * onLoading, then onSuccess with the envelope's response or onFailure, then onFinish.
 */
public class KSoap2Helper {
    /**
     * Passed to the transport as its timeout in milliseconds, here 30 000.
     */
    private static final int TIMEOUT = 30 * 1000;

    public interface SoapCallback {
        void onLoading();

        void onFinish();

        void onSuccess(Object result);

        void onFailure(Exception e);
    }

    /** One request; a cancelled one reports nothing more. */
    private static final class Call {
        /**
         * Set by callMethodAsync and read by each posted callback just before it would run.
         */
        volatile boolean cancelled;
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mNamespace;
    private final String mUrl;
    private boolean mDotNet;
    /**
     * Never cleared once set, so the helper reports nothing afterwards, even for calls started
     * later.
     */
    private volatile boolean mDestroyed;
    /**
     * Holds only the latest callMethodAsync token; callMultiMethodAsync tokens are not kept here.
     */
    private Call mCurrentCall;

    public KSoap2Helper(String namespace, String url) {
        mNamespace = namespace;
        mUrl = url;
    }

    public void setDotNet(boolean dotNet) {
        mDotNet = dotNet;
    }

    /** Calls the method; a call still running from an earlier callMethodAsync no longer reports. */
    public void callMethodAsync(String methodName, Map<String, Object> params, SoapCallback callback) {
        if (mCurrentCall != null) {
            mCurrentCall.cancelled = true;
        }
        mCurrentCall = start(methodName, params, callback);
    }

    /** Calls the method alongside any other running calls of this helper. */
    public void callMultiMethodAsync(String methodName, Map<String, Object> params, SoapCallback callback) {
        start(methodName, params, callback);
    }

    /** Stops every call of this helper from reporting to the closing screen. */
    public void onActivityDestroy() {
        mDestroyed = true;
    }

    private Call start(final String methodName, final Map<String, Object> params, final SoapCallback callback) {
        final Call call = new Call();
        // Posted before the thread starts, so onLoading runs on the main thread and sits in the
        // queue ahead of that call's other callbacks.
        post(call, new Runnable() {
            @Override
            public void run() {
                callback.onLoading();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = invoke(methodName, params);
                    post(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    post(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
                // Posted after either outcome, so onFinish always follows onSuccess or onFailure;
                // an Error thrown by invoke is not caught, and then no later callback is posted.
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        }).start();
        return call;
    }

    private void post(final Call call, final Runnable action) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, not when it is posted, so cancelling also drops
                // callbacks already queued.
                if (!mDestroyed && !call.cancelled) {
                    action.run();
                }
            }
        });
    }

    private Object invoke(String methodName, Map<String, Object> params) throws Exception {
        SoapObject request = new SoapObject(mNamespace, methodName);
        // A null map sends the method with no parameters; otherwise properties follow the map's
        // iteration order.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                request.addProperty(entry.getKey(), entry.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = mDotNet;
        envelope.setOutputSoapObject(request);

        URL url = new URL(mUrl);
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        HttpsTransportSE transport = new HttpsTransportSE(url.getHost(), port, url.getFile(), TIMEOUT);
        // The SOAP action joins namespace and method name with no separator, e.g. "urn:ns/" and
        // "GetData" give "urn:ns/GetData".
        transport.call(mNamespace + methodName, envelope);
        // A SOAP fault in the reply throws here, which ends the call in onFailure.
        return envelope.getResponse();
    }
}
