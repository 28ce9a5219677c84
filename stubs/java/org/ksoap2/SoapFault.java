/*
 * Stand-in for the ksoap2 library, written from this app's callers: the SOAP fault that
 * SoapEnvelope.parse puts in bodyIn and SoapSerializationEnvelope.getResponse throws. It is an
 * IOException whose message is the fault string; the fault detail is not kept.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
