/*
 * Stand-in for the ksoap2 library, written from this app's callers: a ServiceConnection over
 * javax.net.ssl.HttpsURLConnection. The connection takes the default TLS socket factory and
 * hostname verifier as they are when the request is sent, because MyHttpsTransportSE sets them up
 * (MyConnection.getContext) after it got the connection.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.HeaderProperty;

public class HttpsServiceConnectionSE implements ServiceConnection {

    private final HttpsURLConnection connection;

    HttpsServiceConnectionSE(Proxy proxy, String url, int timeout) throws IOException {
        URL address = new URL(url);
        connection = (HttpsURLConnection) (proxy == null
                ? address.openConnection() : address.openConnection(proxy));
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        return connection.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /** The response headers, one HeaderProperty per value; the status line is left out. */
    @Override
    public List<HeaderProperty> getResponseProperties() {
        List<HeaderProperty> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new HeaderProperty(field.getKey(), value));
                }
            }
        }
        return headers;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }
}
