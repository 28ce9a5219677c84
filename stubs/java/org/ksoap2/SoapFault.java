/*
 * Stand-in for the ksoap2 library, written from this app's callers: the SOAP fault that
 * SoapEnvelope.parse puts in bodyIn and SoapSerializationEnvelope.getResponse throws. It is an
 * IOException whose message is the fault string; the fault code and detail are not kept.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultstring;

    SoapFault(String faultstring) {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
