// Stand-in server: the indoor map page of the com.alveno.websdk map.
// AlveNoWebMapActivity loads https://maps.example/?forapp=1 with the openMap extras (id = the
// map, e.g. "tpech-g"; appKey, userId, poi, Fullscreen, debug) as query parameters. The page is
// built from the seed's "maps": map id -> {name, beacons: {"major_minor": place}}; it calls
// window.AlveNoWebApp.ready() when loaded, and its updateBeacons([{id, rssi}, ...]) (strongest
// first) shows the place of the first beacon it knows. An unknown map id answers 404.
// The location server (lbs-server.example/deviceLocation) is not answered: the SDK posts to it
// only with a map id set through AlveNoWebSDK.setMapId, which the app never calls.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class MapService implements Area {
    @Override
    public void register(Routes routes, State state) {
        routes.path("maps.example", "/", q -> page(state, q));
    }

    private static Reply page(State s, Request q) {
        JsonObject map = s.obj("maps").getAsJsonObject(q.str("id"));
        if (map == null) {
            return new Reply(404, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><body><p>查無此地圖</p></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String name = Reply.esc(State.str(map, "name"));
        String places = map.getAsJsonObject("beacons").toString().replace("</", "<\\/");
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + name + " 室內導航</title></head><body>"
                + "<h1>" + name + "</h1>"
                + "<p id=\"goal\">目的地：" + Reply.esc(q.str("poi")) + "</p>"
                + "<p id=\"here\">正在偵測您的位置…</p>"
                + "<script>var places = " + places + ";\n"
                + "function updateBeacons(list) {\n"
                + "  for (var i = 0; i < list.length; i++) {\n"
                + "    if (places[list[i].id]) { document.getElementById('here').textContent = '目前位置：' + places[list[i].id]; return; }\n"
                + "  }\n}\n"
                + "function speechResult(text) { document.getElementById('goal').textContent = '目的地：' + text; }\n"
                + "if (window.AlveNoWebApp) { window.AlveNoWebApp.ready(); }\n"
                + "</script></body></html>");
    }
}
