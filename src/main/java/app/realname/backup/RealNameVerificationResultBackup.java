/*
 * Wraps a real-name verification result together with the time it was backed up and an MD5 of the
 * access key, so it can be saved as a JSON string and later restored. toJson and fromJson use the
 * same key names, with the state stored as its int value. isAccessKeyValid decides whether a
 * restored backup can still be used for the current access key.
 */
package app.realname.backup;

import android.text.TextUtils;

import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerificationResultBackup {

    private static final String TAG = "RealNameVerificationResultBackup";

    /**
     * isAccessKeyValid reads this without a null check, so it must be set first.
     */
    private GPCRealNameVerificationResult result;
    private long backupsTimeStamp;
    private String accessKeyMD5;

    public RealNameVerificationResultBackup() {
    }

    public long getBackupsTimeStamp() {
        return backupsTimeStamp;
    }

    /**
     * Needs a non-null result, else getState() throws. Returns "" if a put fails. Keys must match
     * those read in fromJson.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", result.getState().getValue());
            jsonObject.put("pi", result.getPi());
            jsonObject.put("juvenilesLevel", result.getJuvenilesLevel());
            jsonObject.put("isMinor", result.isMinor());
            jsonObject.put("duration", result.getDuration());
            jsonObject.put("holiday", result.isHoliday());
            jsonObject.put("expires_at", result.getExpiresAt());
            jsonObject.put("accesskey_md5", accessKeyMD5);
            jsonObject.put("backupsTimeStamp", backupsTimeStamp);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    public GPCRealNameVerificationResult getResult() {
        return result;
    }

    public void setBackupsTimeStamp(long backupsTimeStamp) {
        this.backupsTimeStamp = backupsTimeStamp;
    }

    /**
     * True only if the duration is nonzero, expiresAt (in seconds, multiplied by 1000 to compare
     * with milliseconds) is still ahead of now, and the stored MD5 equals the given one, with two
     * nulls counting as equal. For example, expiresAt 2000 becomes 2,000,000 ms; at now 1,999,000
     * the difference is -1,000, so the time test passes.
     */
    public boolean isAccessKeyValid(String currentAccessKeyMD5) {
        LogUtils.i(TAG, "Duration:" + result.getDuration());
        LogUtils.i(TAG, "current TimeMillis:" + System.currentTimeMillis());
        LogUtils.i(TAG, "ExpiresAt:" + result.getExpiresAt());
        LogUtils.i(TAG, "currentAccessKeyMD5:" + currentAccessKeyMD5);
        LogUtils.i(TAG, "cache accessKeyMD5:" + accessKeyMD5);
        return !(result.getDuration() == 0) && System.currentTimeMillis() - result
                .getExpiresAt() * 1000L < 0 && TextUtils.equals(currentAccessKeyMD5, accessKeyMD5);
    }

    public void setAccessKeyMD5(String accessKeyMD5) {
        this.accessKeyMD5 = accessKeyMD5;
    }

    public void setResult(
            GPCRealNameVerificationResult result) {
        this.result = result;
    }

    public String getAccessKeyMD5() {
        return accessKeyMD5;
    }

    public static RealNameVerificationResultBackup fromJson(String jsonString) {

        try {
            GPCRealNameVerificationResult result = new GPCRealNameVerificationResult();
            JSONObject jsonObject = new JSONObject(jsonString);
            // Any int that matches no known state falls through to Unknown, the same as an
            // explicit Unknown value.
            int value = jsonObject.getInt("state");
            if (value == GPCRealNameVerificationState.GPCRealNameVerificationSumbitted
                    .getValue()) {
                result.setState(
                        GPCRealNameVerificationState.GPCRealNameVerificationSumbitted);
            } else if (value == GPCRealNameVerificationState.GPCRealNameVerificationAuthorized
                    .getValue()) {
                result.setState(
                        GPCRealNameVerificationState.GPCRealNameVerificationAuthorized);
            } else if (value == GPCRealNameVerificationState.GPCRealNameVerificationDenied
                    .getValue()) {
                result.setState(
                        GPCRealNameVerificationState.GPCRealNameVerificationDenied);
            } else if (value == GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized
                    .getValue()) {
                result.setState(
                        GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized);
            } else if (value == GPCRealNameVerificationState.GPCRealNameVerificationExempted
                    .getValue()) {
                result.setState(
                        GPCRealNameVerificationState.GPCRealNameVerificationExempted);
            } else if (value == GPCRealNameVerificationState.GPCRealNameVerificationUnknown
                    .getValue()) {
                result.setState(
                        GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
            } else {
                result.setState(
                        GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
            }

            // The typed getters throw JSONException on a missing key, so one absent field makes
            // the whole method return null. JSONObject.put drops a key whose value is null, so a
            // null pi or access key MD5 at toJson time also ends in null here.
            result.setJuvenilesLevel(jsonObject.getInt("juvenilesLevel"));
            result.setPi(jsonObject.getString("pi"));
            result.setMinor(jsonObject.getBoolean("isMinor"));
            result.setDuration(jsonObject.getLong("duration"));
            result.setExpiresAt(jsonObject.getLong("expires_at"));
            result.setHoliday(jsonObject.getBoolean("holiday"));

            // fill backup
            RealNameVerificationResultBackup backup = new RealNameVerificationResultBackup();
            backup.result = result;
            backup.backupsTimeStamp = jsonObject.getLong("backupsTimeStamp");
            backup.accessKeyMD5 = jsonObject.getString("accesskey_md5");
            return backup;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        // Null means the string was not valid JSON or lacked a required key, so callers must check
        // for it.
        return null;
    }

}
