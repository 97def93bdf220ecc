/*
 * Adds routes to TestGame's shared backend, then uses the envelope client from the service factory
 * with GET and POST to check which listener method answers each kind of reply. The client puts the
 * game id header and the parameters into each request, as the echo route shows. The upload tests
 * call UploadFileRequest.upload directly and check the recorded listener calls right after it
 * returns, with no idling, so upload has answered by the time it returns.
 */
package com.garbelix.sdk.service;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;

import com.garbelix.sdk.service.request.client.IServiceClient;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.UploadFileRequest;
import com.syvitia.android.clashoflords2it.TestGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The envelope client of the service factory against the backend stand-in, and the plain file upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {
    private IServiceClient client;

    @Before
    public void setUp() {
        BackendServer backend = TestGame.backend();
        // Echoes the game id header and the q parameter back as data, so the test sees what the
        // client sent by either method.
        backend.route("/test/envelope", r -> new JSONObject().put("game", r.header("x-gpc-game-id")).put("q", r.param("q")));
        backend.route("/test/business", r -> {
            // The listener then reports business code 123 with "refused" as the response data.
            throw new BackendServer.BusinessError(123, "refused");
        });
        // Raw replies bypass the backend's envelope: plain text fails with 5001, and JSON without
        // the error part fails with 5000.
        backend.route("/test/text", r -> new BackendServer.Raw(200, "text/plain", "hello".getBytes(StandardCharsets.UTF_8)));
        backend.route("/test/bare", r -> new BackendServer.Raw(200, "application/json", "{\"data\":1}".getBytes(StandardCharsets.UTF_8)));
        TestGame.start();
        client = ModulesManager.serviceFactory().getServiceClient();
    }

    /**
     * Sends q=1 to the path by GET or POST and returns the first answer as a string: success shows
     * the data object, a business error its code and data, a failure its code.
     */
    private String answer(String path, boolean post) {
        List<String> result = new ArrayList<>();
        ServiceClientResponseListener listener = new ServiceClientResponseListener() {
            public void onSuccess(JSONObject response) {
                result.add("success " + response.optJSONObject("data"));
            }

            public void onBusinessError(int businessErrorCode, JSONObject response) {
                result.add("business " + businessErrorCode + " " + response.opt("data"));
            }

            public void onFail(int failCode) {
                result.add("fail " + failCode);
            }
        };
        Map<String, String> params = Collections.singletonMap("q", "1");
        if (post) {
            client.post(path, params, null, listener);
        } else {
            client.get(path, params, null, listener);
        }
        TestGame.idleUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void envelopeOutcomesAndFailCodes() {
        assertEquals("success {\"game\":\"1051019902\",\"q\":\"1\"}", answer("/test/envelope", false));
        assertEquals("success {\"game\":\"1051019902\",\"q\":\"1\"}", answer("/test/envelope", true));
        assertEquals("business 123 refused", answer("/test/business", false));
        assertEquals("fail 5001", answer("/test/text", false));
        assertEquals("fail 5000", answer("/test/bare", false));
        // A path with no route fails with 6000, and the closed port with 4000.
        assertEquals("fail 6000", answer("/test/none", false));
        assertEquals("fail 4000", answer("http://127.0.0.1:1/closed", false));
    }

    @Test
    public void uploadSendsTheFileAsImg() throws Exception {
        // Answers with the img part's file name, its content and parameter k, which the backend
        // wraps as data with error code 0.
        TestGame.backend().route("/test/upload", r -> r.parts.get("img").fileName + " "
                + new String(r.parts.get("img").bytes, StandardCharsets.UTF_8) + " " + r.param("k"));
        File file = new File(ModulesManager.pathModule().getTempDir(), "face.jpg");
        Files.write(file.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        List<String> result = new ArrayList<>();
        UploadFileRequest.upload("http://127.0.0.1:18080/test/upload", file, params, new UploadFileRequest.FileUploadListener() {
            public void onFinish(int responseCode, String body, Map<String, List<String>> headers) {
                result.add(responseCode + " " + body);
            }

            public void onProgress(long total, double progress) {
                result.add(total + " " + progress);
            }
        });
        // One progress call reports 4 bytes in total at 1.0, before onFinish gives status 200 with
        // the envelope text.
        assertEquals("[4 1.0, 200 {\"error\":{\"code\":0},\"data\":\"face.jpg jpeg v\"}]", result.toString());
    }

    @Test
    public void uploadFailureReachesTheListener() throws Exception {
        File file = new File(ModulesManager.pathModule().getTempDir(), "face.jpg");
        Files.write(file.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));
        List<Integer> codes = new ArrayList<>();
        UploadFileRequest.FileUploadListener listener = new UploadFileRequest.FileUploadListener() {
            public void onFinish(int responseCode, String body, Map<String, List<String>> headers) {
                codes.add(responseCode);
            }

            public void onProgress(long total, double progress) {
            }
        };
        UploadFileRequest.upload("http://127.0.0.1:18080/test/none", file, null, listener);
        UploadFileRequest.upload("http://127.0.0.1:1/closed", file, null, listener);
        // A missing route finishes with 404 and a refused connection with -1, both through
        // onFinish and in call order.
        assertEquals(List.of(404, -1), codes);
    }
}
