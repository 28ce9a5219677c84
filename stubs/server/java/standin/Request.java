// Stand-in server: one parsed request - host (no port, lowercase), normalized path, HTTP method,
// query and form parameters, a JSON body, and for SOAP (1.1 or 1.2) the method element's local
// name, namespace and parameters by local name. Parameter names are also kept trimmed.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Request {

    public static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    public String host = "";
    public String path;
    public String method;
    public Headers headers;
    public byte[] bytes;
    public String body;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    /** The parsed body when it is JSON, else null. */
    public JsonElement json;
    /** SOAP only: the first element inside Body (local name, namespace), its version 11 or 12. */
    public String soapMethod;
    public String soapNs;
    public int soapVersion;
    public Element soapElement;
    public final Map<String, String> soapParams = new LinkedHashMap<>();

    static Request read(HttpExchange ex) throws IOException {
        Request q = new Request();
        q.method = ex.getRequestMethod().toUpperCase();
        q.headers = ex.getRequestHeaders();
        String host = q.headers.getFirst("Host");
        if (host != null) {
            int colon = host.lastIndexOf(':');
            q.host = (colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host).trim().toLowerCase();
        }
        q.path = Routes.norm(rawPath(ex.getRequestURI()));
        parseForm(ex.getRequestURI().getRawQuery(), q.query);
        q.bytes = ex.getRequestBody().readAllBytes();
        q.body = new String(q.bytes, StandardCharsets.UTF_8);
        String type = String.valueOf(q.headers.getFirst("Content-Type")).toLowerCase();
        String trimmed = q.body.trim();
        if (q.method.equals("POST") && (type.contains("text/xml") || type.contains("application/soap+xml"))) {
            q.parseSoap();
        } else if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                q.json = JsonParser.parseString(trimmed);
            } catch (RuntimeException notJson) {
                q.json = null;
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(q.body, q.form);
        }
        return q;
    }

    /** A parameter by name from the SOAP body, the form, the query or a JSON object body; null if absent. */
    public String param(String name) {
        for (Map<String, String> m : Arrays.asList(soapParams, form, query)) {
            String v = m.containsKey(name) ? m.get(name) : m.get(name.trim());
            if (v != null) {
                return v;
            }
        }
        if (json != null && json.isJsonObject()) {
            JsonElement v = json.getAsJsonObject().get(name);
            return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
        }
        return null;
    }

    /** param(name), or "" when absent. */
    public String str(String name) {
        String v = param(name);
        return v == null ? "" : v;
    }

    private void parseSoap() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
            if (!"Envelope".equals(env.getLocalName())) {
                return;
            }
            soapVersion = SOAP12.equals(env.getNamespaceURI()) ? 12 : 11;
            for (Element part = firstElement(env); part != null; part = nextElement(part)) {
                if ("Body".equals(part.getLocalName())) {
                    soapElement = firstElement(part);
                }
            }
            if (soapElement == null) {
                return;
            }
            soapMethod = soapElement.getLocalName();
            soapNs = soapElement.getNamespaceURI();
            for (Element p = firstElement(soapElement); p != null; p = nextElement(p)) {
                soapParams.put(p.getLocalName(), p.getTextContent());
                soapParams.putIfAbsent(p.getLocalName().trim(), p.getTextContent());
            }
        } catch (Exception notSoap) {
            soapMethod = null;
        }
    }

    static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    /** The path as sent; URI would read "//a/b" as authority "a" and path "/b". */
    private static String rawPath(URI uri) {
        String p = uri.isAbsolute() ? uri.getRawPath() : uri.toString().split("[?#]", 2)[0];
        return URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
            into.putIfAbsent(k.trim(), v);
        }
    }
}
