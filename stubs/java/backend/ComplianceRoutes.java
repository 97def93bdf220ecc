/*
 * Stand-in for the maker's real-name verification and app rating services: each user's
 * real-name state (backend/realname_states.json, kept in memory) with the real-name page that
 * submits an identity, the distributor stores of the
 * config service (backend/distributor_app_stores.json) and the players' feedback. The
 * "compliance_v4" document is served by the app config paths (backend/appconf/compliance_v4.json).
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComplianceRoutes {
    private static final JSONObject STATE_FILE;
    /** Real-name state per user id, as the verification service answers it; unknown users get "default". */
    public static final Map<String, JSONObject> STATES = new ConcurrentHashMap<>();
    /** The feedback sent, one params object each. */
    public static final List<JSONObject> FEEDBACK = new CopyOnWriteArrayList<>();

    static {
        try {
            STATE_FILE = new JSONObject(BackendServer.resource("realname_states.json"));
            JSONObject users = STATE_FILE.getJSONObject("users");
            for (Iterator<String> ids = users.keys(); ids.hasNext(); ) {
                String userId = ids.next();
                STATES.put(userId, users.getJSONObject(userId));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(BackendServer s) {
        s.route("/ums/verify/client/get_state", r -> {
            String userId = userOfToken(r);
            if (!userId.equals(r.param("user_id"))) {
                throw new BackendServer.BusinessError(403, null);
            }
            JSONObject state = STATES.getOrDefault(userId, STATE_FILE.getJSONObject("default"));
            JSONObject data = new JSONObject(state.toString());
            String today = LocalDate.now(ZoneId.of(STATE_FILE.getString("time_zone"))).toString();
            boolean holiday = STATE_FILE.getJSONArray("legal_holidays").toString().contains("\"" + today + "\"");
            data.put("extra", new JSONObject().put("today_is_legal_holiday", holiday ? 1 : 0));
            long duration = STATE_FILE.getLong("cache_duration");
            data.put("cache", new JSONObject().put("duration", duration)
                    .put("expires_at", System.currentTimeMillis() / 1000 + duration));
            return data;
        });
        s.route("/ums/verify/client/page", r -> new BackendServer.Raw(200, "text/html; charset=utf-8",
                ("<html><body><form method=\"post\" action=\"/ums/verify/client/submit\">"
                        + "<input type=\"hidden\" name=\"sso_token\" value=\"" + r.param("sso_token") + "\">"
                        + "<input name=\"name\"><input name=\"id_number\"><button>Submit</button>"
                        + "</form></body></html>").getBytes(StandardCharsets.UTF_8)));
        // The real-name page's form: the submitted identity waits for verification (state 0).
        s.route("/ums/verify/client/submit", r -> {
            STATES.put(userOfToken(r), new JSONObject().put("state", 0));
            return null;
        });
        s.route("/appconf/distributor_app_store", r -> {
            JSONObject stores = new JSONObject(BackendServer.resource("distributor_app_stores.json"));
            String name = r.param("distributor");
            JSONObject store = stores.getJSONObject("stores")
                    .optJSONObject(name == null || name.isEmpty() ? stores.getString("default") : name);
            if (store == null) {
                throw new BackendServer.BusinessError(404, null);
            }
            return store;
        });
        s.route("/app_rating/feedback", r -> {
            userOfToken(r);
            FEEDBACK.add(new JSONObject(r.params));
            return null;
        });
        s.route("/app_rating/feedback_page", r -> {
            userOfToken(r);
            return new JSONObject().put("url", "http://" + r.header("Host") + "/app_rating/feedback_form?game_id="
                    + r.param("game_id") + "&sso_token=" + r.param("sso_token"));
        });
        s.route("/app_rating/feedback_form", r -> new BackendServer.Raw(200, "text/html; charset=utf-8",
                ("<html><body><form method=\"post\" action=\"/app_rating/feedback\">"
                        + "<input type=\"hidden\" name=\"game_id\" value=\"" + r.param("game_id") + "\">"
                        + "<input type=\"hidden\" name=\"sso_token\" value=\"" + r.param("sso_token") + "\">"
                        + "<input name=\"score\"><input name=\"type\"><textarea name=\"content\"></textarea>"
                        + "<button>Send</button></form></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    /** The user of the request's web SSO token (given by the account paths). */
    private static String userOfToken(BackendServer.Request r) {
        String userId = AccountRoutes.userIdOfSSOToken(r.param("sso_token"));
        if (userId == null) {
            throw new BackendServer.BusinessError(401, null);
        }
        return userId;
    }
}
