// Stand-in server: the app shell's calls to the registration service - WS02 the
// hospital list, WS23 the version check, WS24 the hospital notice. Answers are JSON text in
// <Method>Result, computed from the seed's "hospitals", "versions" and "notices".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.REG_FILE;
import static standin.StandInServer.REG_HOST;

public final class ShellService implements Area {

    @Override
    public void register(Routes r, State s) {
        r.soap(REG_HOST, REG_FILE, "WS02", q -> Reply.soap(q, hospitals(s)));
        r.soap(REG_HOST, REG_FILE, "WS23", q -> Reply.soap(q, version(s, q)));
        r.soap(REG_HOST, REG_FILE, "WS24", q -> Reply.soap(q, notices(s, q.str("strHOSP_ID"), q.str("strKind"))));
    }

    /** [{HOSP_ID, HOSP_NAME, HOSP_ADDRESS}] for every hospital and clinic. */
    private static JsonArray hospitals(State s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("hospitals")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String k : new String[] {"HOSP_ID", "HOSP_NAME", "HOSP_ADDRESS"}) {
                row.addProperty(k, State.str(h, k));
            }
            out.add(row);
        }
        return out;
    }

    /**
     * [{WaringYN, ConfirmYN}]: a warning below the latest version code, a forced update below
     * the minimum one. Unknown platform (APP_SW) -> []; a version code that is no number -> fault.
     */
    private static JsonArray version(State s, Request q) {
        JsonArray out = new JsonArray();
        JsonObject v = s.obj("versions").getAsJsonObject(q.str("APP_SW").trim());
        if (v == null) {
            return out;
        }
        int code = Integer.parseInt(q.str("VerCode").trim());
        JsonObject row = new JsonObject();
        row.addProperty("WaringYN", code < v.get("latest").getAsInt() ? "Y" : "N");
        row.addProperty("ConfirmYN", code < v.get("minimum").getAsInt() ? "Y" : "N");
        out.add(row);
        return out;
    }

    /** [{MSG_CNT}] for the hospital's notices of that kind; [] when it has none. */
    private static JsonArray notices(State s, String hospId, String kind) {
        JsonArray out = new JsonArray();
        JsonObject byKind = s.obj("notices").getAsJsonObject(hospId.trim());
        JsonArray msgs = byKind == null ? null : byKind.getAsJsonArray(kind.trim());
        if (msgs != null) {
            for (JsonElement m : msgs) {
                JsonObject row = new JsonObject();
                row.addProperty("MSG_CNT", m.getAsString());
                out.add(row);
            }
        }
        return out;
    }
}
