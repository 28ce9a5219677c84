/*
 * Stand-in for the ksoap2 library, written from this app's callers: the HTTP connection a
 * transport sends one SOAP request over, with the methods MyHttpsTransportSE calls.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.ksoap2.HeaderProperty;

public interface ServiceConnection {

    void setRequestProperty(String key, String value);

    void setFixedLengthStreamingMode(int contentLength);

    void setRequestMethod(String method) throws IOException;

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    List<HeaderProperty> getResponseProperties();

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();

    void disconnect();
}
