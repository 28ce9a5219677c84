// Stand-in server: the route table. SOAP methods are found by host, path and the body element's
// local name; form, JSON and GET endpoints by host and path (or a path prefix). Host null means
// any host. Paths are matched lowercase, with a leading "/" and no "//" or trailing "/".
package standin;

import java.util.HashMap;
import java.util.Map;

public final class Routes {

    public interface Handler {
        Reply handle(Request q) throws Exception;
    }

    private final Map<String, Handler> soap = new HashMap<>();
    private final Map<String, Handler> paths = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();

    /** A SOAP method (either SOAP version) posted to host + path. */
    public void soap(String host, String path, String method, Handler h) {
        soap.put(key(host, norm(path) + "#" + method.toLowerCase()), h);
    }

    /** A form, JSON or GET endpoint at host + path (a trailing method name is part of the path). */
    public void path(String host, String path, Handler h) {
        paths.put(key(host, norm(path)), h);
    }

    /** Every path under pathPrefix on host, when no exact route matches; the longest prefix wins. */
    public void prefix(String host, String pathPrefix, Handler h) {
        prefixes.put(key(host, norm(pathPrefix)), h);
    }

    Reply dispatch(Request q) throws Exception {
        Handler h = q.soapMethod == null ? null : find(soap, q.host, q.path + "#" + q.soapMethod.toLowerCase());
        if (h == null) {
            h = find(paths, q.host, q.path);
        }
        for (String p = q.path; h == null && p.length() > 1; p = p.substring(0, Math.max(1, p.lastIndexOf('/')))) {
            h = find(prefixes, q.host, p);
        }
        if (h == null) {
            return Reply.text(404, "stand-in: no route for " + q.host + q.path
                    + (q.soapMethod == null ? "" : " " + q.soapMethod));
        }
        return h.handle(q);
    }

    private static Handler find(Map<String, Handler> map, String host, String k) {
        Handler h = map.get(key(host, k));
        return h != null ? h : map.get(key(null, k));
    }

    private static String key(String host, String k) {
        return (host == null ? "*" : host.toLowerCase()) + " " + k;
    }

    static String norm(String path) {
        String p = ("/" + (path == null ? "" : path)).toLowerCase().replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }
}
