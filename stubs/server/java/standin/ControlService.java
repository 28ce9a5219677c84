// Stand-in server: test control, on any host under /__standin/. GET /__standin/state answers the
// whole state as JSON; GET or POST /__standin/set?key=value sets flags that handlers read.
package standin;

import java.util.Map;

public final class ControlService implements Area {

    @Override
    public void register(Routes r, State s) {
        r.path(null, "/__standin/state", q -> Reply.json(200, s.root));
        r.path(null, "/__standin/set", q -> {
            for (Map<String, String> m : java.util.Arrays.asList(q.query, q.form)) {
                for (Map.Entry<String, String> e : m.entrySet()) {
                    s.setFlag(e.getKey().trim(), e.getValue());
                }
            }
            return Reply.json(200, s.obj("flags"));
        });
    }
}
