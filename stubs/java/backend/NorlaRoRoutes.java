/*
 * Stand-in for the maker's agreements service (/ums/policy/*): the current policies and the
 * popup texts come from backend/norlaro_policies.json; what each user agreed to and whether their
 * guardian was verified are kept in memory, keyed by the user of the web SSO token.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NorlaRoRoutes {
    /** Business code of has_agreed when every current policy is agreed. */
    static final int ALL_AGREED = 202;

    /** user id -> (policy id -> agreed inner version) */
    private static final Map<String, Map<Integer, Integer>> agreed = new ConcurrentHashMap<>();
    /** user id -> guardian verification status (0 unverified, 1 verified) */
    private static final Map<String, Integer> guardianStatus = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.route("/ums/policy/policies", r -> document(s).getJSONArray("policies"));
        s.route("/ums/policy/popup_in_setting_page", r -> settingPage(s));
        s.route("/ums/policy/has_agreed", r -> hasAgreed(s, user(r)));
        s.route("/ums/policy/agree", r -> agree(user(r), new JSONArray(r.param("policies"))));
        s.route("/ums/policy/disagree", r -> {
            agreed.remove(user(r));
            return null;
        });
        s.route("/ums/policy/get_guardian_verification_state", r -> guardianVerification(s, user(r)));
        // The guardian's page that the verification panel opens: it verifies and closes the panel.
        s.route("/ums/policy/guardian_verification", r -> {
            guardianStatus.put(user(r), 1);
            String page = "<html><body>Guardian verified.<script>gpc.closeView()</script></body></html>";
            return new BackendServer.Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String user(BackendServer.Request r) {
        String user = AccountRoutes.userIdOfSSOToken(r.param("sso_token"));
        if (user == null) {
            throw new BackendServer.BusinessError(AccountRoutes.UNKNOWN_TOKEN, null);
        }
        return user;
    }

    /** The policies file, its relative URLs resolved against this server. */
    private static JSONObject document(BackendServer s) throws JSONException {
        JSONObject doc = new JSONObject(BackendServer.resource("norlaro_policies.json"));
        JSONArray policies = doc.getJSONArray("policies");
        for (int i = 0; i < policies.length(); i++) {
            JSONObject policy = policies.getJSONObject(i);
            policy.put("url", s.baseUrl() + policy.getString("url"));
        }
        JSONObject childhood = doc.getJSONObject("guardianVerification").getJSONObject("childhood");
        childhood.put("url", s.baseUrl() + childhood.getString("url"));
        return doc;
    }

    /** The policies a user may withdraw from the settings page, with the popup and confirmation texts. */
    private static JSONObject settingPage(BackendServer s) throws JSONException {
        JSONObject doc = document(s);
        JSONArray shown = new JSONArray();
        JSONArray policies = doc.getJSONArray("policies");
        for (int i = 0; i < policies.length(); i++) {
            if (policies.getJSONObject(i).optInt("showInSettingPage") == 1) {
                shown.put(policies.getJSONObject(i));
            }
        }
        return new JSONObject().put("popupPolicies", shown).put("displayLabels", doc.getJSONObject("displayLabels"));
    }

    /** The policies the user has not agreed to in their current inner version; 202 when there are none. */
    private static JSONObject hasAgreed(BackendServer s, String user) throws JSONException {
        JSONObject doc = document(s);
        Map<Integer, Integer> versions = agreed.getOrDefault(user, Map.of());
        JSONArray pending = new JSONArray();
        JSONArray policies = doc.getJSONArray("policies");
        for (int i = 0; i < policies.length(); i++) {
            JSONObject policy = policies.getJSONObject(i);
            if (!Integer.valueOf(policy.getInt("innerVersion")).equals(versions.get(policy.getInt("id")))) {
                pending.put(policy);
            }
        }
        if (pending.length() == 0) {
            throw new BackendServer.BusinessError(ALL_AGREED, null);
        }
        JSONObject data = new JSONObject().put("popupType", doc.getInt("popupType")).put("policies", pending)
                .put("displayLabels", doc.getJSONObject("displayLabels"));
        if (doc.getInt("popupType") == 2) {
            data.put("policyCheckboxes", doc.getJSONArray("policyCheckboxes"));
            data.put("guardianVerification", guardianVerification(s, user));
        }
        return data;
    }

    private static Object agree(String user, JSONArray policies) throws JSONException {
        Map<Integer, Integer> versions = agreed.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        for (int i = 0; i < policies.length(); i++) {
            versions.put(policies.getJSONObject(i).getInt("id"), policies.getJSONObject(i).getInt("innerVersion"));
        }
        return null;
    }

    private static JSONObject guardianVerification(BackendServer s, String user) throws JSONException {
        JSONObject verification = document(s).getJSONObject("guardianVerification");
        verification.getJSONObject("childhood").put("status", guardianStatus.getOrDefault(user, 0));
        return verification;
    }
}
