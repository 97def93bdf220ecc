/*
 * Stand-in for the maker's push backend and for the AWS Kinesis PutRecords API, in memory:
 * device registration by registration id, unregistration, message marks, and the records each
 * Kinesis stream accepted.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushRoutes {

    /** Registered devices by registration id: the fields the registration sent. */
    public static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();
    /** Message marks by message id: the last status. */
    public static final Map<String, String> MESSAGE_STATES = new ConcurrentHashMap<>();
    /** Accepted Kinesis records by stream name, in order. */
    public static final Map<String, List<String>> STREAMS = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
        s.route("/common/push/register_device", r -> {
            String regId = required(r, "d_regid");
            required(r, "g_id");
            required(r, "user_id");
            String oldRegId = r.param("d_old_regid");
            if (oldRegId != null) {
                DEVICES.remove(oldRegId);
            }
            DEVICES.put(regId, new ConcurrentHashMap<>(r.params));
            return new JSONObject().put("d_regid", regId);
        });
        s.route("/common/push/unregister_device", r -> {
            DEVICES.remove(required(r, "d_regid"));
            return null;
        });
        s.route("/common/push/set_msg_opened", r -> {
            MESSAGE_STATES.put(required(r, "qid"), required(r, "q_status"));
            return null;
        });
        s.route("/kinesis", PushRoutes::putRecords);
    }

    /** A refusal is an HTTP error status, as the push client reads its answers. */
    private static String required(BackendServer.Request r, String name) {
        String value = r.param(name);
        if (value == null || value.isEmpty()) {
            throw new BackendServer.BusinessError(400, new BackendServer.Raw(400, "text/plain",
                    ("missing " + name).getBytes(StandardCharsets.UTF_8)));
        }
        return value;
    }

    /**
     * Kinesis PutRecords (x-amz-json-1.1): a request without a stream name or with more than 500
     * records is refused whole (HTTP 400); a record without data or partition key is refused alone.
     */
    private static Object putRecords(BackendServer.Request r) throws JSONException {
        JSONObject request = new JSONObject(r.bodyString());
        String stream = request.optString("StreamName");
        JSONArray records = request.optJSONArray("Records");
        if (!"Kinesis_20131202.PutRecords".equals(r.header("X-Amz-Target")) || stream.isEmpty()
                || records == null || records.length() > 500) {
            return new BackendServer.Raw(400, "application/x-amz-json-1.1",
                    "{\"__type\":\"ValidationException\"}".getBytes(StandardCharsets.UTF_8));
        }
        JSONArray results = new JSONArray();
        int failed = 0;
        List<String> accepted = STREAMS.computeIfAbsent(stream, k -> new ArrayList<>());
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            byte[] data = Base64.getDecoder().decode(record.optString("Data"));
            if (data.length == 0 || record.optString("PartitionKey").isEmpty()) {
                failed++;
                results.put(new JSONObject().put("ErrorCode", "InvalidArgumentException")
                        .put("ErrorMessage", "record needs data and a partition key"));
                continue;
            }
            synchronized (accepted) {
                accepted.add(new String(data, StandardCharsets.UTF_8));
                results.put(new JSONObject().put("ShardId", "shardId-000000000000")
                        .put("SequenceNumber", String.valueOf(accepted.size())));
            }
        }
        JSONObject answer = new JSONObject().put("FailedRecordCount", failed).put("Records", results);
        return new BackendServer.Raw(200, "application/x-amz-json-1.1", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
