// Stand-in server: one answer (status, content type, body, extra headers) and the helpers that
// make it - text, JSON, HTML, bytes, and SOAP replies shaped as the callers parse them:
// <Method>Response (request namespace) holding <Method>Result with text (JSON) or nested
// elements, in the request's SOAP version; SOAP faults answer HTTP 500.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    public final int status;
    public final String type;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", utf8(text));
    }

    public static Reply json(int status, JsonElement json) {
        return json(status, json.toString());
    }

    public static Reply json(int status, String json) {
        return new Reply(status, "application/json; charset=utf-8", utf8(json));
    }

    public static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", utf8(page));
    }

    public static Reply bytes(int status, String type, byte[] body) {
        return new Reply(status, type, body);
    }

    /** Adds a response header (e.g. Location) and returns this reply. */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** <Method>Result holding text, e.g. JSON (escaped). */
    public static Reply soap(Request q, String result) {
        return soapBody(q, 200, "<" + q.soapMethod + "Response xmlns=\"" + esc(ns(q)) + "\"><"
                + q.soapMethod + "Result>" + esc(result == null ? "" : result) + "</" + q.soapMethod
                + "Result></" + q.soapMethod + "Response>");
    }

    /** <Method>Result holding JSON text. */
    public static Reply soap(Request q, JsonElement json) {
        return soap(q, json.toString());
    }

    /** <Method>Result holding nested elements for callers that walk a SoapObject (see element()). */
    public static Reply soapNested(Request q, JsonElement result) {
        JsonObject children = new JsonObject();
        children.add(q.soapMethod + "Result", result);
        return soapElements(q, children);
    }

    /** Each member of children as an element directly inside <Method>Response (several out values). */
    public static Reply soapElements(Request q, JsonObject children) {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(q.soapMethod).append("Response xmlns=\"").append(esc(ns(q))).append("\">");
        for (Map.Entry<String, JsonElement> e : children.entrySet()) {
            element(sb, e.getKey(), e.getValue());
        }
        sb.append("</").append(q.soapMethod).append("Response>");
        return soapBody(q, 200, sb.toString());
    }

    /** A SOAP Fault (HTTP 500) in the request's SOAP version. */
    public static Reply soapFault(Request q, String message) {
        String m = esc(message);
        return soapBody(q, 500, q.soapVersion == 12
                ? "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
                        + "<soap:Text xml:lang=\"en\">" + m + "</soap:Text></soap:Reason></soap:Fault>"
                : "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + m + "</faultstring></soap:Fault>");
    }

    /**
     * Writes value as element name: an object gives one child per member, a primitive gives text,
     * null an empty element. An array gives one child per item, named by the part of name after
     * "/" ("ResultList/Item" -> <ResultList><Item>..</Item>..</ResultList>), else "item".
     */
    public static void element(StringBuilder sb, String name, JsonElement value) {
        String item = "item";
        int slash = name.indexOf('/');
        if (slash >= 0) {
            item = name.substring(slash + 1);
            name = name.substring(0, slash);
        }
        sb.append('<').append(name).append('>');
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                element(sb, e.getKey(), e.getValue());
            }
        } else if (value != null && value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                element(sb, item, e);
            }
        } else if (value != null && !value.isJsonNull()) {
            sb.append(esc(value.getAsString()));
        }
        sb.append("</").append(name).append('>');
    }

    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String ns(Request q) {
        return q.soapNs == null || q.soapNs.isEmpty() ? "http://tempuri.org/" : q.soapNs;
    }

    private static Reply soapBody(Request q, int status, String inner) {
        boolean v12 = q.soapVersion == 12;
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + (v12 ? Request.SOAP12 : Request.SOAP11) + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + inner + "</soap:Body></soap:Envelope>";
        return new Reply(status, v12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8", utf8(xml));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    void send(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
