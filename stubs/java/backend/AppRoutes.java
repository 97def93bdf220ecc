/*
 * Stand-in for the game's push server (MyReceiver reports an opened push there; a run reaches it
 * through the JVM's http.proxyHost/http.proxyPort): answers the opened-status call with what it was told.
 */
package backend;

import org.json.JSONObject;

public class AppRoutes {
    static void register(BackendServer s) {
        s.route("/api/set_msg_opened.php", r -> new JSONObject()
                .put("qid", r.param("qid"))
                .put("q_status", r.param("q_status")));
    }
}
