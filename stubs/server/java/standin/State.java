// Stand-in server: all state, in memory for as long as the server runs, loaded from seed.json.
// A mutable gson tree; each area owns its own top-level keys ("hospitals", "versions",
// "notices", ...), and those that serve patients share one registry, "patients" (Patients).
// "flags" holds test switches set through /__standin/set.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class State {

    public final JsonObject root;

    State(JsonObject root) {
        this.root = root;
    }

    static State load(Path seed) throws IOException {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new State(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    /** The object section key, made empty if the seed has none. */
    public JsonObject obj(String key) {
        if (!root.has(key)) {
            root.add(key, new JsonObject());
        }
        return root.getAsJsonObject(key);
    }

    /** The array section key, made empty if the seed has none. */
    public JsonArray arr(String key) {
        if (!root.has(key)) {
            root.add(key, new JsonArray());
        }
        return root.getAsJsonArray(key);
    }

    /** A test flag, or null when unset. */
    public String flag(String key) {
        JsonElement v = obj("flags").get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    public void setFlag(String key, String value) {
        obj("flags").addProperty(key, value);
    }

    /** A member of o as a string, "" when absent or null. */
    /** Lower-case hex MD5 of the UTF-8 bytes, as the services' keys and codes use it. */
    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String str(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }
}
