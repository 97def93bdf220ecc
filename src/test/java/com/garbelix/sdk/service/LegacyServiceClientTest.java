/*
 * Runs the legacy service client from ModulesManager's service factory against a JDK HttpServer on
 * a free loopback port. It covers GET status mapping, header and ETag requests, cached GETs, form,
 * JSON and multipart posts, upload progress and downloads. The single handler records the method,
 * content type, If-None-Match header and body of the last request into volatile fields, which
 * tests read after the callback has fired. Its answer uses the status, content type and body set
 * by reply, except that /etag sets its own status. Callbacks are asynchronous, so each request is
 * followed by idling the game until a result appears.
 */
package com.garbelix.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.device.headers.DeviceInfoHeaderDelegate;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.android.clashoflords2it.TestGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The legacy client's requests, as the service factory builds it, against a loopback server of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyServiceClientTest {
    private HttpServer server;
    private ILegacyServiceClient client;
    /**
     * reply writes the answer fields on the test thread and the handler reads them on the server
     * thread; the request fields flow the other way, hence volatile.
     */
    private volatile int status;
    private volatile String contentType;
    private volatile byte[] reply;
    private volatile String method;
    private volatile String requestType;
    private volatile String ifNoneMatch;
    private volatile byte[] requestBody;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            requestType = exchange.getRequestHeaders().getFirst("Content-Type");
            ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
            requestBody = exchange.getRequestBody().readAllBytes();
            int code = status;
            // /etag always sends ETag v1 and ignores the status field: it answers 304 when the
            // request already names v1, else 200.
            if (exchange.getRequestURI().getPath().equals("/etag")) {
                exchange.getResponseHeaders().set("ETag", "v1");
                code = "v1".equals(ifNoneMatch) ? 304 : 200;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.getResponseHeaders().set("X-Custom", "c");
            // A length of -1 tells the JDK server that no body follows, which a 304 needs; an
            // empty reply is sent the same way.
            boolean empty = code == 304 || reply.length == 0;
            exchange.sendResponseHeaders(code, empty ? -1 : reply.length);
            if (!empty) {
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.start();
        TestGame.start();
        client = ModulesManager.serviceFactory().getService();
        // Default answer for each test: 200, text/plain, body "body".
        reply(200, "text/plain", "body");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(int status, String contentType, String body) {
        this.status = status;
        this.contentType = contentType;
        this.reply = body.getBytes(StandardCharsets.UTF_8);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Nothing listens on loopback port 1, so requests to it fail to connect.
     */
    private static final String CLOSED = "http://127.0.0.1:1/x";

    /** "code status body" of a GeneralRequestListener request. */
    private String general(java.util.function.Consumer<ILegacyServiceClient.GeneralRequestListener> request) {
        AtomicReference<String> result = new AtomicReference<>();
        request.accept((exception, statusCode, response) ->
                result.set(exception.getCode() + " " + statusCode + " " + response));
        TestGame.idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void getMapsStatusesAndMissingResponses() {
        String none = GPCException.noneException().getCode();
        // 200 gives the body with the none code, 304 an empty body with the none code, 404 code
        // 6000 with a null body, and a connection failure 4000 with status 0.
        assertEquals(none + " 200 body", general(l -> client.getRequest(url("/x"), null, null, l)));
        reply(304, "text/plain", "");
        assertEquals(none + " 304 ", general(l -> client.getRequest(url("/x"), null, null, l)));
        reply(404, "text/plain", "missing");
        assertEquals("6000 404 null", general(l -> client.getRequest(url("/x"), null, null, l)));
        assertEquals("4000 0 null", general(l -> client.getRequest(CLOSED, null, 1000, 1000, false, null, l)));
    }

    @Test
    public void headersRequestAcceptsOnly200() {
        List<String> results = new ArrayList<>();
        ILegacyServiceClient.HeadersRequestListener listener = (exception, headers, response) ->
                results.add(exception.getCode() + " " + (headers == null ? null : headers.getHeaderWithLowerCaseKey("x-CUSTOM")) + " " + response);
        client.getRequest(url("/x"), null, null, listener);
        TestGame.idleUntil(() -> results.size() == 1);
        // A 201 fails with 6000 and gives neither headers nor body, so this request accepts only
        // 200.
        reply(201, "text/plain", "created");
        client.getRequest(url("/x"), null, null, listener);
        TestGame.idleUntil(() -> results.size() == 2);
        assertEquals(GPCException.noneException().getCode() + " c body", results.get(0));
        assertEquals("6000 null null", results.get(1));
    }

    @Test
    public void eTagRequestSendsLastTagAndTells304Apart() {
        List<String> results = new ArrayList<>();
        List<String> sent = new ArrayList<>();
        ILegacyServiceClient.GetRequestWithETagListener listener = (exception, isSourceUpdate, eTag, response) -> {
            // ifNoneMatch is read inside the callback, after the server has handled that request.
            // The first request, given a null tag, sends an empty If-None-Match header, which
            // shows as the empty first entry of "[, v1]".
            sent.add(ifNoneMatch);
            results.add(exception.isOccurred() + " " + isSourceUpdate + " " + eTag + " " + response);
        };
        client.getRequest(url("/etag"), null, null, listener);
        TestGame.idleUntil(() -> results.size() == 1);
        client.getRequest(url("/etag"), null, "v1", listener);
        TestGame.idleUntil(() -> results.size() == 2);
        assertEquals("[, v1]", sent.toString());
        // The 200 answer counts as an update with tag v1 and the body; the 304 answer keeps tag
        // v1, is not an update and has no body. Neither is an error.
        assertEquals("false true v1 body", results.get(0));
        assertEquals("false false v1 null", results.get(1));
    }

    @Test
    public void cacheRequestGivesLiveAndCachedBodyOfThePath() {
        List<String> results = new ArrayList<>();
        ILegacyServiceClient.GeneralCacheRequestListener listener = (exception, statusCode, response, cached) ->
                results.add(exception.isOccurred() + " " + statusCode + " " + response + " " + cached);
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        // The request carries page=1. The third test of the path still gives back the body of the
        // first success, so the cached body outlives the later failures on the same URL and
        // parameters.
        client.getRequestWithCache(url("/items"), params, 1000, 1000, null, new DeviceInfoHeaderDelegate(), listener);
        TestGame.idleUntil(() -> results.size() == 1);
        reply(500, "text/plain", "down");
        client.getRequestWithCache(url("/items"), params, 1000, 1000, null, null, listener);
        TestGame.idleUntil(() -> results.size() == 2);
        // Stopping the server turns the third call into a connection failure with status 0, which
        // still comes with the cached body.
        server.stop(0);
        client.getRequestWithCache(url("/items"), params, 1000, 1000, null, null, listener);
        TestGame.idleUntil(() -> results.size() == 3);
        assertEquals("false 200 body body", results.get(0));
        assertEquals("true 500 null body", results.get(1));
        assertEquals("true 0 null body", results.get(2));
    }

    @Test
    public void formAndJsonPostsSendTheirBodies() {
        HashMap<String, String> form = new HashMap<>();
        form.put("a", "1 2");
        general(l -> client.postRequest(url("/form"), form, null, l));
        // The form body is URL-encoded, so the space in "1 2" becomes +.
        assertEquals("POST a=1+2", method + " " + new String(requestBody, StandardCharsets.UTF_8));
        assertTrue(requestType.startsWith("application/x-www-form-urlencoded"));
        general(l -> client.postJSONRequest(url("/json"), "{\"a\":1}", l));
        assertEquals("application/json {\"a\":1}", requestType + " " + new String(requestBody, StandardCharsets.UTF_8));
    }

    @Test
    public void multipartPostFramesTextAndFileParts() throws Exception {
        File file = new File(ModulesManager.pathModule().getTempDir(), "log.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> fields = new HashMap<>();
        fields.put("k", "v");
        HashMap<String, File> files = new HashMap<>();
        files.put("f", file);
        general(l -> client.postRequest(url("/multi"), fields, files, 0, null, l));
        // The header's boundary is -----gpc---sdk. Each part line in the body prefixes it with two
        // more dashes and the closing line adds two trailing dashes, as multipart framing
        // requires.
        assertEquals("multipart/form-data;boundary=-----gpc---sdk", requestType);
        assertEquals("-------gpc---sdk\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n"
                + "-------gpc---sdk\r\nContent-Disposition: form-data; name=\"f\"; filename=\"log.txt\"\r\n"
                + "Content-Type: multipart/form-data\r\n\r\nabc\r\n-------gpc---sdk--\r\n", new String(requestBody, StandardCharsets.UTF_8));
    }

    @Test
    public void postFileReportsProgressAndEachOutcome() throws Exception {
        File file = new File(ModulesManager.pathModule().getTempDir(), "shot.png");
        // Each progress event is recorded as part or all. The event just before success must be
        // the one with every byte sent.
        Files.write(file.toPath(), new byte[20000]);
        List<String> events = new ArrayList<>();
        ILegacyServiceClient.FilePostListener listener = new ILegacyServiceClient.FilePostListener() {
            public void onStart() {
                events.add("start");
            }

            public void onProgress(long currentByte, long totalByte) {
                events.add(currentByte == totalByte ? "all" : "part");
            }

            public void onSuccess(HTTPResponse response) {
                events.add("success " + response.getBody().getString());
            }

            public void onConnectionError(GPCException exception) {
                // Both failure kinds record the outer code and the underlying exception's code.
                events.add("connection " + exception.getCode() + "/" + exception.getUnderlyingException().getCode());
            }

            public void onRemoteServiceFailure(GPCException exception, HTTPResponse response) {
                events.add("remote " + exception.getCode() + "/" + exception.getUnderlyingException().getCode());
            }
        };
        client.postFile(url("/up"), file.getPath(), "new.png", "img", new HashMap<>(), new HashMap<>(), null, listener);
        TestGame.idleUntil(() -> events.contains("success body"));
        assertEquals("start", events.get(0));
        assertEquals("all", events.get(events.size() - 2));
        // The body is decoded as ISO-8859-1 so the binary bytes map one to one to characters. The
        // part uses the given field name img and upload name new.png, not the local file name.
        assertTrue(new String(requestBody, StandardCharsets.ISO_8859_1).contains("name=\"img\"; filename=\"new.png\""));
        reply(500, "text/plain", "");
        client.postFile(url("/up"), file.getPath(), "new.png", "img", new HashMap<>(), new HashMap<>(), null, listener);
        // A 500 answer is a remote failure 6000 wrapping 500; the closed port below is a
        // connection error 4000 wrapping -1.
        TestGame.idleUntil(() -> events.contains("remote 6000/500"));
        client.postFile(CLOSED, file.getPath(), "new.png", "img", new HashMap<>(), new HashMap<>(), null, listener);
        TestGame.idleUntil(() -> events.contains("connection 4000/-1"));
    }

    @Test
    public void downloadWritesAnOctetStreamOnly() {
        String dir = ModulesManager.pathModule().getTempDir() + "/";
        List<String> results = new ArrayList<>();
        List<File> written = new ArrayList<>();
        ILegacyServiceClient.DownloadRequestListener listener = (exception, response, file) -> {
            results.add(exception.isOccurred() + " " + response);
            written.add(file);
        };
        // Only an application/octet-stream answer is written to the file. The text/html answer
        // fails with a message naming the content type, returns no file and leaves no b.zip
        // behind.
        reply(200, "application/octet-stream", "PK-data");
        client.downloadFileRequest(url("/a.zip"), null, "a.zip", dir, null, listener);
        TestGame.idleUntil(() -> results.size() == 1);
        reply(200, "text/html", "<html/>");
        client.downloadFileRequest(url("/b.zip"), null, "b.zip", dir, null, listener);
        TestGame.idleUntil(() -> results.size() == 2);
        assertEquals("false success", results.get(0));
        assertArrayEquals("PK-data".getBytes(StandardCharsets.UTF_8), readAll(written.get(0)));
        assertEquals("true download file failed,ContentType:text/html", results.get(1));
        assertNull(written.get(1));
        assertFalse(new File(dir, "b.zip").exists());
    }

    /**
     * Turns IOException into AssertionError so this can be called inside an assertion without a
     * throws clause.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
