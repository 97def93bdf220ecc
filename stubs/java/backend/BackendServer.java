/*
 * Stand-in for the maker's backend (API gateway, passport, payment, storage, config, push, report...):
 * a small HTTP server on 127.0.0.1 over com.sun.net.httpserver with in-memory state. Each area registers
 * the paths its jobs call in its own stubs/java/backend/<Area>Routes.java (one line in registerAll below);
 * data files live under stubs/resources/backend/. Answers use the envelope {"error":{"code":0},"data":...}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    private static BackendServer running;

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    /** The registration list: each area adds one line for its own routes class. */
    private void registerAll() {
        BackendRoutes.register(this);
        ComplianceRoutes.register(this);
        AccountRoutes.register(this);
        PushRoutes.register(this);
        AppRoutes.register(this);
        NorlaRoRoutes.register(this);
        PaymentRoutes.register(this);
        StorageRoutes.register(this);
    }

    public interface Handler {
        /** Returns the "data" value of the envelope (JSONObject, JSONArray, String, Number, Boolean, null) or a {@link Raw}. */
        Object handle(Request r) throws Exception;
    }

    /** Thrown by a handler to answer a non-zero business error code. */
    public static class BusinessError extends RuntimeException {
        public final int code;
        public final Object data;

        public BusinessError(int code, Object data) {
            super("business error " + code);
            this.code = code;
            this.data = data;
        }
    }

    /** Returned by a handler to answer without the envelope (own status, content type and body). */
    public static class Raw {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> parts = new LinkedHashMap<>();
        public final byte[] body;
        private final HttpExchange exchange;
        private JSONObject json;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyString());
            } else if (type.startsWith("application/json")) {
                try {
                    json = new JSONObject(bodyString());
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, String.valueOf(json.get(key)));
                    }
                } catch (Exception ignored) {
                    // not an object: the raw body stays readable
                }
            } else if (type.startsWith("multipart/")) {
                parseMultipart(header("Content-Type"));
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public Map<String, List<String>> headers() {
            return exchange.getRequestHeaders();
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The JSON body when the request sent one, else null. */
        public JSONObject json() {
            return json;
        }

        public String bodyString() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private void parseForm(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String contentType) {
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2; // skip CRLF (or "--" at the end)
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0 || headersStart > body.length) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String partHeaders = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                int contentEnd = next - 2; // the CRLF before the delimiter
                byte[] content = new byte[Math.max(0, contentEnd - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                String name = null;
                String fileName = null;
                String partType = null;
                for (String line : partHeaders.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition")) {
                        name = attribute(line, "name");
                        fileName = attribute(line, "filename");
                    } else if (lower.startsWith("content-type")) {
                        partType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (name != null) {
                    parts.put(name, new Part(name, fileName, partType, content));
                    if (fileName == null) {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                start = next;
            }
        }

        private static String attribute(String line, String key) {
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::dispatch);
        registerAll();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port), or returns the one already running in this JVM. */
    public static synchronized BackendServer start(int port) {
        if (running == null) {
            try {
                BackendServer backend = new BackendServer(port);
                backend.server.start();
                running = backend;
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
            }
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        synchronized (BackendServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    /** Registers a path; a path ending in "/*" answers every path below it. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        String prefix = path;
        while (handler == null && prefix.lastIndexOf('/') > 0) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/'));
            handler = routes.get(prefix + "/*");
        }
        return handler;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            Handler handler = find(request.path);
            if (handler == null) {
                send(exchange, new Raw(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8)));
                return;
            }
            Object result;
            int code = 0;
            try {
                result = handler.handle(request);
            } catch (BusinessError e) {
                code = e.code;
                result = e.data;
            }
            if (result instanceof Raw) {
                send(exchange, (Raw) result);
                return;
            }
            JSONObject envelope = new JSONObject();
            envelope.put("error", new JSONObject().put("code", code));
            envelope.put("data", result == null ? JSONObject.NULL : result);
            send(exchange, new Raw(200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            send(exchange, new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Raw raw) throws IOException {
        if (raw.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        }
        boolean empty = raw.body == null || raw.body.length == 0;
        exchange.sendResponseHeaders(raw.status, empty ? -1 : raw.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(raw.body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a data file of stubs/resources/backend/ from the class path, or null. */
    public static String resource(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend stand-in listening on " + backend.baseUrl());
        Thread.currentThread().join();
    }
}
