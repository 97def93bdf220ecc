package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Account tests' helper: plays the user on the backend stand-in's sign-in page and sets up
 * sessions there directly.
 */
public class PassportSignIn {

    /** Signs in on the sign-in page (platform null: the passport) and returns its token. */
    public static String signIn(String account, String name, String platform) throws Exception {
        return backend("passport/signin", "account", account, "name", name, "platform", platform).getString("token");
    }

    /** Makes a new user signed in through Facebook the SDK's current session. */
    public static GPCSession useFacebookSession(Context context, String account) throws Exception {
        GPCSession session = GPCSession.fromJson(backend("account/third_party/create_and_login", "platform", "facebook",
                "token", signIn(account, null, "facebook"), "login_type", "facebook"));
        GPCSessionManager.sharedInstance().setCurrentSession(context, session);
        return session;
    }

    /** POSTs the form (null values left out) and returns the envelope's data; fails on a business error. */
    public static JSONObject backend(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(TestGame.backend().baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject envelope = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(0, envelope.getJSONObject("error").getInt("code"));
        return envelope.getJSONObject("data");
    }
}
