/*
 * Stand-in for the ksoap2 library, written from this app's callers: posts a SOAP envelope to
 * https://host:port/file over HttpsServiceConnectionSE and parses the reply into the envelope's
 * bodyIn. SOAP 1.1 goes as text/xml with a SOAPAction header, SOAP 1.2 as application/soap+xml
 * without one. A status other than 200 is an IOException; a gzip reply is unpacked. With debug
 * set, requestDump and responseDump keep the texts. outputFile is not used here.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpsTransportSE {

    public boolean debug;
    public String requestDump;
    public String responseDump;

    private final Proxy proxy;
    private final String url;
    private final int timeout;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this(null, host, port, file, timeout);
    }

    public HttpsTransportSE(Proxy proxy, String host, int port, String file, int timeout) {
        this.proxy = proxy;
        this.url = "https://" + host + ":" + port + (file.startsWith("/") ? file : "/" + file);
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null, null);
    }

    /** Sends the envelope with the extra request headers; returns the response headers. */
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException {
        byte[] request = createRequestData(envelope, "UTF-8");
        requestDump = debug ? new String(request, "UTF-8") : null;
        responseDump = null;
        ServiceConnection connection = getServiceConnection();
        try {
            if (envelope.version == SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
            } else {
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            }
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (headers != null) {
                for (Object header : headers) {
                    HeaderProperty property = (HeaderProperty) header;
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(request.length);
            connection.setRequestMethod("POST");
            OutputStream out = connection.openOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            List<HeaderProperty> responseHeaders = connection.getResponseProperties();
            InputStream in = connection.openInputStream();
            for (HeaderProperty header : responseHeaders) {
                if ("Content-Encoding".equalsIgnoreCase(header.getKey())
                        && "gzip".equalsIgnoreCase(header.getValue())) {
                    in = new GZIPInputStream(in);
                }
            }
            if (debug) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                responseDump = body.toString("UTF-8");
                in = new ByteArrayInputStream(body.toByteArray());
            }
            parseResponse(envelope, in);
            return responseHeaders;
        } finally {
            connection.disconnect();
        }
    }

    /** A new connection to this transport's URL for each request. */
    public ServiceConnection getServiceConnection() throws IOException {
        return new HttpsServiceConnectionSE(proxy, url, timeout);
    }

    protected byte[] createRequestData(SoapEnvelope envelope, String encoding) throws IOException {
        return envelope.toXml().getBytes(encoding);
    }

    protected void parseResponse(SoapEnvelope envelope, InputStream is)
            throws IOException, XmlPullParserException {
        envelope.parse(is);
    }
}
