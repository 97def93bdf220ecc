package app.push.device.internal.handler;

import android.content.Context;
import android.text.TextUtils;

/**
 * Drops repeats of the same game id, user id and token within 10 seconds of the last allowed
 * request.
 */
public class RequestThrottle {

    private static final long WINDOW_MS = 10 * 1000;

    private long lastTimeMillis;
    private String lastGameId;
    private String lastUserId;
    private String lastToken;

    public RequestThrottle(Context context) {
        lastGameId = "";
        lastUserId = "";
        lastToken = "";
        lastTimeMillis = 0;
    }

    /**
     * With a real clock, a zero timestamp means the next call always passes.
     */
    public void reset() {
        lastGameId = "";
        lastUserId = "";
        lastToken = "";
        lastTimeMillis = 0;
    }

    /**
     * Only allowed calls update the record. For example, an allowed call at t=0 blocks an
     * identical call at 4000 ms, and the record stays at 0. An identical call at 10000 ms passes.
     * Any differing value passes at once and becomes the new record.
     */
    public boolean shouldRequest(String nowGameId, String nowUserId, String nowToken) {

        boolean result = true;
        long nowTimeMillis = System.currentTimeMillis();

        //last recorded request is still within the throttle window
        if (nowTimeMillis - lastTimeMillis < WINDOW_MS) {
            //same game id, user id and token: skip the duplicate request
            if (TextUtils.equals(nowGameId, lastGameId)
                    && TextUtils.equals(nowUserId, lastUserId)
                    && TextUtils.equals(nowToken, lastToken)) {
                result = false;
            }
        }

        if (result) {
            recordRequest(nowGameId, nowUserId, nowToken, nowTimeMillis);
        }

        return result;
    }

    private void recordRequest(String gameId, String userId, String token, long timeMillis) {
        this.lastGameId = gameId;
        this.lastUserId = userId;
        this.lastToken = token;
        this.lastTimeMillis = timeMillis;
    }
}
