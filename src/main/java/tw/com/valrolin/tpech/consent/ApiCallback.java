/*
 * Four hooks a caller implements to follow a request: loading, string response, error and finish.
 */
package tw.com.valrolin.tpech.consent;

/**
 * 同意書 Api Callback
 */
public interface ApiCallback {

    void onLoading();
    void onSuccess(String response);
    void onError(Exception error);
    void onFinish();

}
