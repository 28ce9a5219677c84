// Test launcher for the stand-in server (stubs/server): starts standin.StandInServer once per JVM
// as its own process, the way the start command does, waits for its "READY" line and stops it at
// JVM exit; state() and set() reach its /__standin/ control paths.
package tw.com.valrolin.tpech.testing;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

/**
 * All state is JVM-wide (the child process and the started property), so every test class in the
 * JVM uses the one server.
 */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the server unless this JVM already did (a system property marks it JVM-wide). */
    public static synchronized void ensureStarted() {
        // The property is set only after READY, so a failed start leaves it unset and the next
        // call tries again; synchronized stops two threads from both launching.
        if (System.getProperty("standin.started") != null) {
            return;
        }
        List<String> cmd = new ArrayList<>();
        // The server runs on the same Java installation as the tests.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("standin.cp", ""));
        // Only those of these five properties that are set are passed on as -D options.
        for (String p : new String[] {"standin.addr", "standin.port", "standin.keystore", "standin.storepass", "standin.seed"}) {
            if (System.getProperty(p) != null) {
                cmd.add("-D" + p + "=" + System.getProperty(p));
            }
        }
        cmd.add("standin.StandInServer");
        // StringBuffer, because the drain thread appends while the waiting thread may read it for
        // the error message.
        StringBuffer output = new StringBuffer();
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean ready = new AtomicBoolean();
        try {
            // Merging stderr into stdout lets one thread drain everything, so the child never
            // blocks on a full pipe.
            Process server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            Thread drain = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        // Lines before READY are kept for the failure message; later lines are
                        // echoed to stderr with a prefix.
                        if (!ready.get() && line.equals("READY")) {
                            ready.set(true);
                            done.countDown();
                        } else if (ready.get()) {
                            System.err.println("[standin] " + line);
                        } else {
                            output.append(line).append('\n');
                        }
                    }
                } catch (Exception ignored) {
                    // the server has ended
                }
                // Also counts down when output ends without READY, so the wait ends early and
                // ready stays false.
                done.countDown();
            }, "standin-output");
            // A daemon thread, so reading the server's output never keeps the JVM alive.
            drain.setDaemon(true);
            drain.start();
            // Fails after 30 seconds or on early exit, and kills the process so it is not left
            // running.
            if (!done.await(30, TimeUnit.SECONDS) || !ready.get()) {
                server.destroyForcibly();
                throw new IllegalStateException("stand-in server did not start: " + cmd + "\n" + output);
            }
            // The server stops when the JVM exits, not after each test.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            System.setProperty("standin.started", "true");
        } catch (IllegalStateException e) {
            // Rethrown as is so the start failure is not wrapped twice.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + cmd + "\n" + output, e);
        }
    }

    /** The server's whole state. */
    public static JsonObject state() {
        // The whole state as one JSON object; tests read nested objects and arrays from it.
        return JsonParser.parseString(get("/__standin/state")).getAsJsonObject();
    }

    /** Sets a flag that the server's handlers read. */
    public static void set(String key, String value) {
        get("/__standin/set?" + URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    private static String get(String path) {
        ensureStarted();
        // The port is left out of the URL when it is 443.
        String port = System.getProperty("standin.port", "443");
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://reg.hospital.example"
                    + ("443".equals(port) ? "" : ":" + port) + path).openConnection();
            // Any status other than 200 is a failure, with the path and status in the message.
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException(path + " -> HTTP " + c.getResponseCode());
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(path + " failed", e);
        }
    }
}
