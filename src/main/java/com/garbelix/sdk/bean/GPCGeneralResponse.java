package com.garbelix.sdk.bean;

import com.garbelix.sdk.error.GPCException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A backend answer in the envelope {"error":{"code":0,"message":..},"data":...}.
 */
public class GPCGeneralResponse {
    private final Error error;
    private final String data;

    private GPCGeneralResponse(Error error, String data) {
        this.error = error;
        this.data = data;
    }

    /** Reads the envelope; throws when the text is no JSON object or has no "error". */
    public static GPCGeneralResponse generator(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONObject error = object.getJSONObject("error");
        Object data = object.opt("data");
        return new GPCGeneralResponse(new Error(error.getInt("code"), error.optString("message", "")),
                data == null || data == JSONObject.NULL ? null : data.toString());
    }

    public boolean isSuccess() {
        return error.getCode() == 0;
    }

    public Error getError() {
        return error;
    }

    /** The "data" value as text (a JSON object or array in its JSON form), or null. */
    public String getData() {
        return data;
    }

    /** The business error as an exception (category "10"). */
    public GPCException createException() {
        return GPCException.exception(String.valueOf(error.getCode()), error.getMessage(), "10", null);
    }

    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
