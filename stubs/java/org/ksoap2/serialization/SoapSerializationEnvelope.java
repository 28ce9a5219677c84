/*
 * Stand-in for the ksoap2 library, written from this app's callers: writes the outgoing
 * SoapObject as the Body's method element, one child element per property in the order added,
 * text = value.toString() (byte[] as base64 once MarshalBase64 is registered; null gives an empty
 * element). dotNet=true declares the namespace as the default one, so the children are in it;
 * dotNet=false prefixes the method element and leaves the children unqualified. No type
 * attributes, mappings or nested objects are written.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    MarshalBase64 base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of bodyIn, or null; the fault itself when the reply was a fault. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        SoapObject request = (SoapObject) bodyOut;
        String namespace = escape(request.getNamespace() == null ? "" : request.getNamespace());
        String method = dotNet ? request.getName() : "n0:" + request.getName();
        xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(namespace).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>');
            if (property.value instanceof byte[] && base64 != null) {
                xml.append(base64.write((byte[]) property.value));
            } else if (property.value != null) {
                xml.append(escape(property.value.toString()));
            }
            xml.append("</").append(property.name).append('>');
        }
        xml.append("</").append(method).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
