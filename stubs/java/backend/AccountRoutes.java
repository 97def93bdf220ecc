/*
 * Stand-in for the maker's passport sign-in and account service: the sign-in page and the
 * token it gives, the third-party check, login, create-and-login and bind, the user profile and the
 * web SSO token. Users, bindings, sessions and tokens are kept in memory.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AccountRoutes {
    public static final int UNKNOWN_TOKEN = 11001;
    public static final int NOT_BOUND = 11002;
    public static final int ALREADY_BOUND = 11003;
    public static final int UNKNOWN_ACCESS_KEY = 11004;
    public static final int PLATFORM_TAKEN = 11005;

    /** Platforms every profile lists, bound or not. */
    private static final String[] PLATFORMS = {"gpcaccount", "facebook"};

    /** Sign-in token to {platform, key, display name}. */
    private static final Map<String, String[]> identities = new ConcurrentHashMap<>();
    /** "platform:key" to user id. */
    private static final Map<String, String> owners = new ConcurrentHashMap<>();
    /** User id to platform to {key, display name}. */
    private static final Map<String, Map<String, String[]>> bindings = new ConcurrentHashMap<>();
    /** Access key to {user id, login type}. */
    private static final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** Web SSO token to user id. */
    private static final Map<String, String> ssoTokens = new ConcurrentHashMap<>();
    private static final AtomicLong lastUserId = new AtomicLong(2000000);

    static void register(BackendServer s) {
        // The page a browser shows; signing in on it (a POST of account[, name, platform]) gives the token.
        s.route("/passport/signin", r -> {
            if ("GET".equals(r.method)) {
                String page = "<html><body><form method=\"post\"><input name=\"account\"/><input name=\"name\"/>"
                        + "<button type=\"submit\">Sign in</button></form></body></html>";
                return new BackendServer.Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
            String account = require(r, "account");
            String name = r.param("name") == null ? account : r.param("name");
            String platform = r.param("platform") == null ? "gpcaccount" : r.param("platform");
            String token = UUID.randomUUID().toString();
            identities.put(token, new String[]{platform, account, name});
            return new JSONObject().put("token", token);
        });
        s.route("/account/third_party/check", r -> {
            String userId = owners.get(ownerKey(identity(r)));
            return new JSONObject().put("has_bound", userId != null).put("user_id", userId == null ? JSONObject.NULL : userId);
        });
        s.route("/account/third_party/login", r -> {
            String userId = owners.get(ownerKey(identity(r)));
            if (userId == null) {
                throw new BackendServer.BusinessError(NOT_BOUND, null);
            }
            return newSession(userId, require(r, "login_type"));
        });
        s.route("/account/third_party/create_and_login", r -> {
            String[] identity = identity(r);
            String loginType = require(r, "login_type");
            if (owners.containsKey(ownerKey(identity))) {
                throw new BackendServer.BusinessError(ALREADY_BOUND, null);
            }
            String userId = String.valueOf(lastUserId.incrementAndGet());
            bindings.put(userId, new LinkedHashMap<>());
            bind(userId, identity);
            return newSession(userId, loginType);
        });
        s.route("/account/user/profile", r -> {
            String[] session = session(r);
            Map<String, String[]> bound = bindings.get(session[0]);
            JSONArray profiles = new JSONArray();
            for (Map.Entry<String, String[]> e : bound.entrySet()) {
                profiles.put(bindingJson(e.getKey(), e.getValue()));
            }
            for (String platform : PLATFORMS) {
                if (!bound.containsKey(platform)) {
                    profiles.put(new JSONObject().put("type", platform).put("has_bound", false));
                }
            }
            return new JSONObject().put("user_id", session[0]).put("login_type", session[1]).put("binding_profiles", profiles);
        });
        s.route("/account/third_party/bind", r -> {
            String userId = session(r)[0];
            String[] identity = identity(r);
            if (bindings.get(userId).containsKey(identity[0])) {
                throw new BackendServer.BusinessError(PLATFORM_TAKEN, null);
            }
            bind(userId, identity);
            return new JSONObject().put("user_id", userId).put("binding_profile", bindingJson(identity[0], new String[]{identity[1], identity[2]}));
        });
        s.route("/account/sso_token/web", r -> {
            String token = UUID.randomUUID().toString();
            ssoTokens.put(token, session(r)[0]);
            return new JSONObject().put("token", token);
        });
    }

    /** The user a web SSO token was given for, or null: for the routes of other areas that take "sso_token". */
    public static String userIdOfSSOToken(String token) {
        return token == null ? null : ssoTokens.get(token);
    }

    private static String require(BackendServer.Request r, String name) {
        String value = r.param(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.BusinessError(400, "missing " + name);
        }
        return value;
    }

    /** The identity of the request's sign-in token, which must be of the request's platform. */
    private static String[] identity(BackendServer.Request r) {
        String[] identity = identities.get(require(r, "token"));
        if (identity == null || !identity[0].equals(r.param("platform"))) {
            throw new BackendServer.BusinessError(UNKNOWN_TOKEN, null);
        }
        return identity;
    }

    private static String ownerKey(String[] identity) {
        return identity[0] + ":" + identity[1];
    }

    /** An identity belongs to one user only. */
    private static void bind(String userId, String[] identity) {
        if (owners.putIfAbsent(ownerKey(identity), userId) != null) {
            throw new BackendServer.BusinessError(ALREADY_BOUND, null);
        }
        bindings.get(userId).put(identity[0], new String[]{identity[1], identity[2]});
    }

    private static JSONObject bindingJson(String platform, String[] keyAndName) throws JSONException {
        return new JSONObject().put("type", platform).put("has_bound", true).put("key", keyAndName[0]).put("display_name", keyAndName[1]);
    }

    private static String[] session(BackendServer.Request r) {
        String[] session = sessions.get(require(r, "access_key"));
        if (session == null) {
            throw new BackendServer.BusinessError(UNKNOWN_ACCESS_KEY, null);
        }
        return session;
    }

    private static JSONObject newSession(String userId, String loginType) throws JSONException {
        String accessKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(accessKey, new String[]{userId, loginType});
        return new JSONObject().put("user_id", userId).put("access_key", accessKey).put("login_type", loginType);
    }
}
