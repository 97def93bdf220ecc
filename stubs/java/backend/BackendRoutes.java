/*
 * Stand-in for the maker's app config service: named config documents with the server
 * time. A config's content is the file stubs/resources/backend/appconf/<name>.json.
 */
package backend;

import org.json.JSONObject;

public class BackendRoutes {
    /** Business error code of a config name the service does not hold. */
    static final int CONFIG_NOT_FOUND = 40400;

    static void register(BackendServer s) {
        s.route("/appconf/config", r -> {
            String name = r.param("name");
            String content = name == null || !name.matches("[A-Za-z0-9_.-]+") ? null : BackendServer.resource("appconf/" + name + ".json");
            if (content == null) {
                throw new BackendServer.BusinessError(CONFIG_NOT_FOUND, "no config " + name);
            }
            JSONObject config = new JSONObject()
                    .put("id", name)
                    .put("update_at", "2026-01-01 00:00:00")
                    .put("protocol_number", "1")
                    .put("source", "backend stand-in")
                    .put("content", content)
                    .put("node", "127.0.0.1");
            return new JSONObject().put("config", config).put("server_time", System.currentTimeMillis() / 1000);
        });
    }
}
