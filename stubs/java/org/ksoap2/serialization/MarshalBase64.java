/*
 * Stand-in for the ksoap2 library, written from this app's callers: registered on an envelope,
 * it makes byte[] property values go out as base64 text. Replies are not decoded.
 */
package org.ksoap2.serialization;

import java.util.Base64;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = this;
    }

    String write(byte[] value) {
        return Base64.getEncoder().encodeToString(value);
    }
}
