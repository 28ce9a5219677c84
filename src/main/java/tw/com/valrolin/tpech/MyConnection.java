package tw.com.valrolin.tpech;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Opens the app's HTTP(S) connections to its web services and reads their replies. The cert type
 * names the service whose certificate the connection trusts.
 */
public class MyConnection {
    private static final String TAG = "MyConnection";
    private static final String ContentTypeJson = "application/json; charset=utf-8";
    public static final String ContentTypeText = "text/plain; charset=utf-8";
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /** The services the app talks to. Each is verified by the device's trusted certificates. */
    private static final List<String> CERT_TYPES = Arrays.asList("regapp", "websrv01", "cidt", "twpay");

    /**
     * Builds the TLS context for the cert type's service and makes it the default for
     * HttpsURLConnection, so connections opened afterwards with URL.openConnection use it too.
     */
    public static SSLContext getContext(Context context, String certType)
            throws CertificateException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        if (certType == null || !CERT_TYPES.contains(certType.toLowerCase(Locale.ROOT))) {
            throw new CertificateException("No certificate for type " + certType);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store means the platform's trusted certificates.
        tmf.init((KeyStore) null);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        return sslContext;
    }

    /** An HTTPS connection for a JSON service; a null content type means JSON. */
    public static HttpsURLConnection getJsonHttpsURLConnection(Context context, String certType, String url,
                                                               String method, String contentType) {
        HttpsURLConnection conn = getHttpsURLConnection(context, certType, url, method);
        conn.setRequestProperty("Content-Type", contentType == null ? ContentTypeJson : contentType);
        return conn;
    }

    public static HttpsURLConnection getHttpsURLConnection(Context context, String certType, String url, String method) {
        HttpsURLConnection conn = (HttpsURLConnection) open(url, method);
        try {
            conn.setSSLSocketFactory(getContext(context, certType).getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
        return conn;
    }

    public static HttpURLConnection getHttpURLConnection(Context context, String certType, String url, String method) {
        return open(url, method);
    }

    private static HttpURLConnection open(String url, String method) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput("POST".equalsIgnoreCase(method));
            return conn;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The reply body, or "" when the request fails. */
    public static String getHttpsGetResponse(HttpURLConnection conn) {
        try {
            return readResponse(conn);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return "";
        } finally {
            conn.disconnect();
        }
    }

    /** Sends the JSON as the request body and returns the reply body, or "" when it fails. */
    public static String getHttpsPostResponse(HttpsURLConnection conn, JSONObject json) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            conn.disconnect();
            return "";
        }
        return getHttpsGetResponse(conn);
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        // An error status still has a body worth returning; the callers parse it.
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
