// Stand-in HTTPS server for every outside server the app calls (hospital web services and the
// rest), run as its own JVM process. Written from the app's callers: it answers by Host header
// and path (SOAP by the body's first element), keeps its state in memory from seed.json, and
// prints "READY" once listening. It is no copy of any real service; areas add their endpoints.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The registration service (string resources service_domain, service_file, ...). */
    public static final String REG_HOST = "reg.hospital.example";
    public static final String REG_FILE = "/RegApp/RegService.asmx";
    public static final String STATION_FILE = "/Tpech_STATION_IO/StationService.asmx";

    /** One entry per service area; adding an area is adding it here. */
    static List<Area> areas() {
        return Arrays.asList(
                new ControlService(),
                new ShellService(),
                new RegistrationService(),
                new PaymentService(),
                new MedicineService(),
                new VisitMealService(),
                new RefillTodoConsentService(),
                new MapService());
    }

    public static void main(String[] args) throws Exception {
        String addr = System.getProperty("standin.addr", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("standin.port", "443"));
        char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
        String keystore = System.getProperty("standin.keystore");
        if (keystore == null) {
            throw new IllegalArgumentException("-Dstandin.keystore=<PKCS12 file> is required");
        }
        State state = State.load(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.json")));
        Routes routes = new Routes();
        for (Area area : areas()) {
            area.register(routes, state);
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(addr), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> serve(ex, routes, state));
        server.start();
        System.out.println("READY");
        System.out.flush();
    }

    private static void serve(HttpExchange ex, Routes routes, State state) {
        Request q = null;
        Reply reply;
        try {
            q = Request.read(ex);
            synchronized (state) {
                reply = routes.dispatch(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = q != null && q.soapMethod != null ? Reply.soapFault(q, String.valueOf(e))
                    : Reply.text(500, String.valueOf(e));
        }
        System.err.println(ex.getRequestMethod() + " " + (q == null ? "" : q.host + q.path
                + (q.soapMethod == null ? "" : " " + q.soapMethod)) + " -> " + reply.status);
        try {
            reply.send(ex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
