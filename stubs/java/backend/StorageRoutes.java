/*
 * Stand-in for the maker's storage, translation, report centre and incident services:
 * the two CDN pushes (the file is kept in memory and served back under its URL), text translation
 * (each text marked with the target language), in-game complaints and incident uploads.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class StorageRoutes {
    public static final int BAD_SIGN = 12001;
    public static final int NO_FILE = 12002;
    public static final int BAD_SHELF_TIME = 12003;
    public static final int BAD_SSO_TOKEN = 12004;
    public static final int NO_TARGET_LANGUAGE = 12005;

    /** Stored files by their CDN name, and the days each may stay (0: for good). */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public static final Map<String, Integer> shelfDays = new ConcurrentHashMap<>();
    /** Complaints and incidents received, as their request parameters. */
    public static final List<Map<String, String>> complaints = new CopyOnWriteArrayList<>();
    public static final Map<String, Map<String, String>> incidents = new ConcurrentHashMap<>();
    private static final AtomicLong lastIncidentId = new AtomicLong(7000);

    static void register(BackendServer s) {
        s.route("/storage/game_storage/protracted/cdn/push", r -> {
            if (AccountRoutes.userIdOfSSOToken(r.param("sso_token")) == null) {
                throw new BackendServer.BusinessError(BAD_SSO_TOKEN, null);
            }
            return store(s, r, 0);
        });
        s.route("/storage/game_storage/push", r -> {
            int days;
            try {
                days = Integer.parseInt(String.valueOf(r.param("day")));
            } catch (NumberFormatException e) {
                days = 0;
            }
            if (days <= 0) {
                throw new BackendServer.BusinessError(BAD_SHELF_TIME, null);
            }
            return store(s, r, days);
        });
        s.route("/storage/cdn/*", r -> {
            byte[] bytes = files.get(r.path.substring("/storage/cdn/".length()));
            return bytes == null ? new BackendServer.Raw(404, "text/plain", null) : new BackendServer.Raw(200, "application/octet-stream", bytes);
        });
        s.route("/translate/texts", r -> {
            String target = r.param("target_language");
            if (target == null || target.isEmpty()) {
                throw new BackendServer.BusinessError(NO_TARGET_LANGUAGE, null);
            }
            String source = r.param("source_language") == null ? "auto" : r.param("source_language");
            JSONArray texts = new JSONArray(r.param("texts"));
            if ("303".equals(r.param("from"))) {
                JSONObject named = new JSONObject();
                for (int i = 0; i < texts.length(); i++) {
                    JSONObject one = texts.getJSONObject(i);
                    for (Iterator<String> names = one.keys(); names.hasNext(); ) {
                        String name = names.next();
                        named.put(name, translation(one.getString(name), source, target));
                    }
                }
                return named;
            }
            JSONArray translations = new JSONArray();
            for (int i = 0; i < texts.length(); i++) {
                translations.put(translation(texts.getString(i), source, target));
            }
            return translations;
        });
        s.route("/report_center/report_info/complain/do", r -> {
            if (r.param("sign") == null || r.param("sign").isEmpty()) {
                throw new BackendServer.BusinessError(BAD_SIGN, null);
            }
            complaints.add(r.params);
            return new JSONObject().put("report_id", complaints.size());
        });
        s.route("/incident/save", r -> {
            BackendServer.Part file = r.parts.get("file");
            if (file == null) {
                throw new BackendServer.BusinessError(NO_FILE, null);
            }
            String id = String.valueOf(lastIncidentId.incrementAndGet());
            files.put("incident/" + id + "/" + file.fileName, file.bytes);
            incidents.put(id, r.params);
            return new JSONObject().put("id", id).put("status", "received");
        });
    }

    /** Keeps the request's "video" file under its name once the sign of g_id and name holds; answers its URL. */
    private static String store(BackendServer s, BackendServer.Request r, int days) throws Exception {
        BackendServer.Part file = r.parts.get("video");
        if (file == null || file.fileName == null) {
            throw new BackendServer.BusinessError(NO_FILE, null);
        }
        if (!md5(r.param("g_id") + file.fileName + "SIGN_SALT_PLACEHOLDER").equals(r.param("sign"))) {
            throw new BackendServer.BusinessError(BAD_SIGN, null);
        }
        files.put(file.fileName, file.bytes);
        shelfDays.put(file.fileName, days);
        return s.baseUrl() + "storage/cdn/" + file.fileName;
    }

    private static JSONObject translation(String text, String source, String target) throws Exception {
        // The text is not translated: it comes back whole behind a "[target] " prefix, so "Hi"
        // with target fr gives "[fr] Hi", where a translation service gives the text in the target
        // language.
        return new JSONObject().put("text", "[" + target + "] " + text).put("source_language", source);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format(Locale.US, "%032x", new BigInteger(1, digest));
    }
}
