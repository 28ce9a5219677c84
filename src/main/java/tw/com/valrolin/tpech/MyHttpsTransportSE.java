/*
 * Sends a SOAP request over HTTPS with ksoap2 and parses the reply into the caller's envelope.
 * call serializes the envelope to UTF-8 bytes and, when a certificate type is set, calls
 * MyConnection.getContext with the stored context. It then sets headers on the
 * HttpsServiceConnectionSE, posts the body, and reads the status and response headers to choose
 * gzip decoding and a buffer size. In debug mode readDebug copies the body into responseDump, or
 * into a file, and returns an in-memory stream for parsing. Only the first constructor sets the
 * context and certificate type, so an instance built with the proxy constructor skips the
 * certificate step.
 */
package tw.com.valrolin.tpech;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class MyHttpsTransportSE extends HttpsTransportSE {

    private Context mContext;
    /**
     * Certificate type passed to MyConnection.getContext; when it is null or empty, call leaves
     * that step out.
     */
    private String mCertType;

    /**
     * Stores the context and certificate type that call uses before sending; host, port, file and
     * timeout go to the ksoap2 base class.
     */
    public MyHttpsTransportSE(Context context, String type, String host, int port, String file, int timeout){
        super(host, port, file, timeout);
        mContext = context;
        mCertType = type;
    }
    /**
     * Create an instance
     *
     * @param proxy          The address of an http proxy to use.
     * @param host           The host of the service to be invoked.
     * @param port           The port of the service.
     * @param file           The path of the service on the host.
     * @param timeout        Set a timeout value for a socket connection (milliseconds).
     */
    public MyHttpsTransportSE(Proxy proxy, String host, int port, String file, int timeout) {
        super(proxy, host, port, file, timeout);
    }

    @Override
    public List call(String targetNamespace, SoapEnvelope envelope,
                     List headers, File outputFile) throws IOException, XmlPullParserException {

        // A null namespace becomes a quoted empty string, so the SOAPAction header set below still
        // gets a value.
        if (targetNamespace == null) {
            targetNamespace = "\"\"";
        }

        byte[] requestData = createRequestData(envelope, "UTF-8");

        // requestDump keeps the request text only in debug mode, and responseDump is reset so that
        // a reply from an earlier call is not left behind.
        requestDump = debug ? new String(requestData) : null;
        responseDump = null;
        InputStream is;

        ServiceConnection connection = getServiceConnection();
        // The cast needs getServiceConnection to return an HttpsServiceConnectionSE; any other
        // type throws ClassCastException here.
        HttpsServiceConnectionSE connectionSE = (HttpsServiceConnectionSE)connection;

        // Each of the four certificate exceptions is printed and swallowed, so the request is
        // still sent after a failure in this step.
        if (!TextUtils.isEmpty(mCertType)) {
            try {
                MyConnection.getContext(mContext, mCertType);
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }

        connectionSE.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");

        // Only non-1.2 envelopes get a SOAPAction header; 1.2 envelopes get the
        // application/soap+xml content type, and all others get text/xml.
        if (envelope.version != SoapEnvelope.VER12) {
            connectionSE.setRequestProperty("SOAPAction", targetNamespace);
        }

        if (envelope.version == SoapEnvelope.VER12) {
            connectionSE.setRequestProperty("Content-Type","application/soap+xml;charset=utf-8");
        } else {
            connectionSE.setRequestProperty("Content-Type","text/xml;charset=utf-8");
        }

        connectionSE.setRequestProperty("Connection", "close");

        connectionSE.setRequestProperty("Accept-Encoding", "gzip");

        // Content-Length and fixed-length streaming both use the byte count of the serialized body
        // (for example 512 bytes gives "512"), so the single write below must send exactly that
        // many bytes.
        connectionSE.setRequestProperty("Content-Length", "" + requestData.length);
        connectionSE.setFixedLengthStreamingMode(requestData.length);

        // Pairs of header fields and values
        if (headers != null) {
            // Caller headers are applied after the defaults, and setRequestProperty replaces an
            // existing value, so a caller-supplied key such as Content-Type overrides the one set
            // above.
            for (int i = 0; i < headers.size(); i++) {
                HeaderProperty hp = (HeaderProperty)headers.get(i);
                connectionSE.setRequestProperty(hp.getKey(),hp.getValue());
            }
        }

        connectionSE.setRequestMethod("POST");

        OutputStream os = connectionSE.openOutputStream();

        os.write(requestData, 0, requestData.length);
        os.flush();
        os.close();

        List retHeaders = null;
        // contentLength is used only as the BufferedInputStream buffer size. It starts at 8192,
        // and a non-numeric Content-Length header falls back to 8192.
        int contentLength = 8192;
        boolean gZippedContent = false;

        try {
            int status = connectionSE.getResponseCode();

            // Any status other than 200 throws, which lands in the catch below. There the error
            // stream is read instead.
            if (status != HttpsURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }

            retHeaders = connectionSE.getResponseProperties();

            for (int i=0;i < retHeaders.size();i++){
                HeaderProperty hp = (HeaderProperty)retHeaders.get(i);
                if (hp.getKey() != null) {
                    if (hp.getKey().equalsIgnoreCase("content-length") && hp.getValue() != null){
                        try {
                            contentLength = Integer.parseInt(hp.getValue());
                        } catch (NumberFormatException e){
                            contentLength = 8192;
                        }
                    }
                    // The loop stops at a gzip Content-Encoding header, so a Content-Length header
                    // that comes after it in the list is not read and the buffer keeps its earlier
                    // size.
                    if (hp.getKey().equalsIgnoreCase("Content-Encoding") && hp.getValue().equalsIgnoreCase("gzip")){
                        gZippedContent = true;
                        break;
                    }
                }
            }

            is = gZippedContent
                    ? getUnZippedInputStream(
                    new BufferedInputStream(connectionSE.openInputStream(), contentLength))
                    : new BufferedInputStream(connectionSE.openInputStream(), contentLength);
        }  catch (IOException e) {
            // On failure the error stream is wrapped the same way, dumped in debug mode, and the
            // connection closed before the original exception is rethrown. If the status check
            // itself threw, gZippedContent is still false and the error stream is read unzipped.
            InputStream errorStream = connectionSE.getErrorStream();
            is = errorStream == null ? null : gZippedContent
                    ? getUnZippedInputStream(
                    new BufferedInputStream(errorStream, contentLength))
                    : new BufferedInputStream(errorStream, contentLength);
            if (debug && is != null) {
                readDebug(is, contentLength, outputFile);
            }

            connectionSE.disconnect();

            throw e;
        }

        // In debug mode the stream is replaced by the in-memory copy returned by readDebug,
        // because reading the body for the dump has already consumed the network stream.
        if (debug) {
            is = readDebug(is, contentLength, outputFile);
        }

        // parseResponse fills the caller's envelope, where the result is read. The list returned
        // here holds the response headers, not the SOAP result.
        parseResponse(envelope, is);

        return retHeaders;
    }

    /**
     * The cast attempt serves as the type check: a stream that is already a GZIPInputStream is
     * returned as is, and any other stream is wrapped in a new one.
     */
    private InputStream getUnZippedInputStream(InputStream inputStream) throws IOException {
        try{
            return (GZIPInputStream) inputStream;
        } catch (ClassCastException e){
            return new GZIPInputStream(inputStream);
        }
    }

    /**
     * Reads the whole stream in 256-byte chunks. Without outputFile the bytes go to a
     * ByteArrayOutputStream sized to contentLength, or 256 KiB when that is zero or negative. With
     * outputFile they go to the file and also to copy, so they can be returned. Either way
     * responseDump gets the text, the source stream is closed, and a fresh stream over the same
     * bytes is returned.
     */
    private InputStream readDebug(InputStream is, int contentLength, File outputFile) throws IOException {
        OutputStream bos = outputFile != null ? new FileOutputStream(outputFile) : new ByteArrayOutputStream(contentLength > 0 ? contentLength : 256 * 1024);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();

        byte[] buf = new byte[256];

        while (true) {
            int rd = is.read(buf, 0, 256);
            if (rd == -1) {
                break;
            }
            bos.write(buf, 0, rd);
            if (outputFile != null) {
                copy.write(buf, 0, rd);
            }
        }

        bos.flush();
        bos.close();

        if (bos instanceof ByteArrayOutputStream) {
            buf = ((ByteArrayOutputStream) bos).toByteArray();
        } else {
            buf = copy.toByteArray();
        }
        // new String(byte[]) decodes with the platform default charset.
        responseDump = new String(buf);
        is.close();
        return new ByteArrayInputStream(buf);
    }
}
