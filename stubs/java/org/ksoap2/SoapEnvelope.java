/*
 * Stand-in for the ksoap2 library, written from this app's callers: the SOAP envelope with its
 * version constants and the public bodyIn/bodyOut/version fields. It writes the request document
 * (Envelope and Body in the SOAP 1.1 or 1.2 namespace) and reads a reply into bodyIn: SoapObject
 * trees with SoapPrimitive leaves, or a SoapFault. Attributes, headers and typed decoding are
 * not handled.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final int VER12 = 120;

    private static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Kotlin's property assignment (utility.HttpRequest's envelope.outputSoapObject) needs the getter too. */
    public Object getOutputSoapObject() {
        return bodyOut;
    }

    /** The request document; writeBody supplies the Body's content. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:v=\"")
                .append(version == VER12 ? ENV12 : ENV11).append("\"><v:Body>");
        writeBody(xml);
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    /** A plain envelope has no serialiser; SoapSerializationEnvelope writes its SoapObject. */
    protected void writeBody(StringBuilder xml) {
    }

    /**
     * Reads a reply. bodyIn becomes the Body's first element as a SoapObject, a SoapFault when that
     * element is a Fault, or null when the Body is empty.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        int event = parser.next();
        while (event != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP Body in the reply");
            }
            event = parser.next();
        }
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG);
        if (event == XmlPullParser.END_TAG) {
            bodyIn = null;
            return;
        }
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        readChildren(parser, body);
        if ("Fault".equals(body.getName())) {
            // SOAP 1.1 names faultstring; SOAP 1.2 nests Reason/Text.
            String text = find(body, "faultstring");
            bodyIn = new SoapFault(text != null ? text : find(body, "Text"));
        } else {
            bodyIn = body;
        }
    }

    /**
     * Adds the child elements of the element the parser is on to object, and returns that element's
     * own text. A child with child elements becomes a SoapObject, one with only text a
     * SoapPrimitive, and an empty one a SoapObject named anyType without properties.
     */
    private static String readChildren(XmlPullParser parser, SoapObject object)
            throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String namespace = parser.getNamespace();
                String name = parser.getName();
                SoapObject child = new SoapObject(namespace, name);
                String childText = readChildren(parser, child);
                object.addProperty(name, child.getPropertyCount() > 0 ? child
                        : childText.length() > 0 ? new SoapPrimitive(childText)
                        : new SoapObject(namespace, "anyType"));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the reply");
            }
        }
        return text.toString();
    }

    /** The text of the first property with this name, searched depth first, or null. */
    private static String find(SoapObject object, String name) {
        if (object.hasProperty(name)) {
            return object.getProperty(name).toString();
        }
        for (int i = 0; i < object.getPropertyCount(); i++) {
            if (object.getProperty(i) instanceof SoapObject) {
                String found = find((SoapObject) object.getProperty(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
