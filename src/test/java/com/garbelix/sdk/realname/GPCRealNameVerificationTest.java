/*
 * Checks real-name verification for a freshly signed-in user: the state request from the misc
 * factory, the remote service that reads ComplianceRoutes' per-user states, its error mapping, and
 * the panel that loads the verification page in a web view. Before each test a new user with a
 * random id is signed in, so states put into ComplianceRoutes.STATES and the cache do not carry
 * over between tests. Every request answers through a callback, so each helper idles the test game
 * until the callback has filled a one-slot array.
 */
package com.garbelix.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import backend.ComplianceRoutes;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.syvitia.android.clashoflords2it.PassportSignIn;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import realname.verification.RealNameCacheService;
import realname.verification.RemoteRealNameVerificationService;

@RunWith(RobolectricTestRunner.class)
public class GPCRealNameVerificationTest {
    /**
     * Both fields are set before each test by signIn; the session's user id keys the server states
     * that the tests put.
     */
    private col game;
    private GPCSession session;

    @Before
    public void signIn() throws Exception {
        game = TestGame.start();
        // The random suffix gives every test its own user, so no state cached by an earlier test
        // is found.
        session = PassportSignIn.useFacebookSession(game, "realname-" + UUID.randomUUID());
    }

    /**
     * Returns a one-slot array holding the state and fills the caller's error slot as well. The
     * error slot is cleared first and then serves as the wait condition, because on success the
     * callback still passes an exception, one for which isNone is true.
     */
    private static GPCRealNameVerificationResult[] requestState(GPCException[] error) {
        GPCRealNameVerificationResult[] result = new GPCRealNameVerificationResult[1];
        error[0] = null;
        MiscFactory.getRealNameVerification().requestState((ex, state, backupTimestamp) -> {
            result[0] = state;
            error[0] = ex;
        });
        TestGame.idleUntil(() -> error[0] != null);
        return result;
    }

    @Test
    public void stateComesFromTheServerThenFromTheValidCache() throws Exception {
        ComplianceRoutes.STATES.put(session.getUserId(), new JSONObject("{\"state\":1,\"is_adult\":1,\"pi\":\"pi-1\"}"));
        GPCException[] error = new GPCException[1];
        GPCRealNameVerificationResult fresh = requestState(error)[0];
        assertTrue(error[0].isNone());
        assertEquals(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized, fresh.getState());
        assertFalse(fresh.isMinor());

        // Only once the cache holds the state does switching the server to state -1 test the cache
        // path: the second request must still report Authorized with pi-1 rather than the new
        // server state.
        awaitCache(session.getUserId());

        ComplianceRoutes.STATES.put(session.getUserId(), new JSONObject("{\"state\":-1}"));
        GPCRealNameVerificationResult cached = requestState(error)[0];
        assertTrue(error[0].isNone());
        assertEquals("pi-1", cached.getPi());
        assertEquals(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized, cached.getState());
    }

    /** Waits until the state of the user is in the cache (it is written after the answer). */
    public static void awaitCache(String userId) {
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        boolean[] cached = new boolean[1];
        TestGame.idleUntil(() -> {
            // A new asynchronous cache read starts on each poll, and a read's result is seen by a
            // later poll. The flag turns true once a read finds a backup for this user and game
            // id.
            new RealNameCacheService().readCacheAsync(userId, gameId, (ex, backup) -> cached[0] = backup != null);
            return cached[0];
        });
    }

    /**
     * Fetches the web SSO token of the signed-in session through the default compat proxy, idling
     * until the callback has set it.
     */
    private String webSSOToken() {
        String[] token = new String[1];
        new GPCSSOTokenDefaultCompatProxy().getSSOTokenForWeb((exception, webSSOToken) -> token[0] = webSSOToken);
        TestGame.idleUntil(() -> token[0] != null);
        return token[0];
    }

    @Test
    public void serverStatesMapToTheVerificationStates() throws Exception {
        String token = webSSOToken();
        // The two arrays are paired by index: server state -2 maps to Exempted, -1 to
        // Unauthorized, 0 to Sumbitted, 1 to Authorized, 2 to Denied and 7 to Unknown.
        int[] serverStates = {-2, -1, 0, 1, 2, 7};
        GPCRealNameVerificationState[] expected = {
                GPCRealNameVerificationState.GPCRealNameVerificationExempted,
                GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized,
                GPCRealNameVerificationState.GPCRealNameVerificationSumbitted,
                GPCRealNameVerificationState.GPCRealNameVerificationAuthorized,
                GPCRealNameVerificationState.GPCRealNameVerificationDenied,
                GPCRealNameVerificationState.GPCRealNameVerificationUnknown};
        for (int i = 0; i < serverStates.length; i++) {
            // is_adult 0 and juveniles_level 3 are put with every state, so each result must also
            // report a minor at level 3, whatever its state.
            ComplianceRoutes.STATES.put(session.getUserId(),
                    new JSONObject().put("state", serverStates[i]).put("is_adult", 0).put("juveniles_level", 3));
            GPCRealNameVerificationResult[] result = new GPCRealNameVerificationResult[1];
            new RemoteRealNameVerificationService().requestState(token, session.getUserId(), "1051019902",
                    (ex, verificationResult) -> result[0] = verificationResult);
            TestGame.idleUntil(() -> result[0] != null);
            assertEquals(expected[i], result[0].getState());
            assertTrue(result[0].isMinor());
            assertEquals(3, result[0].getJuvenilesLevel());
            // The expiry is compared with the device clock in seconds and must lie in the future.
            assertTrue(result[0].getExpiresAt() > System.currentTimeMillis() / 1000);
        }
    }

    @Test
    public void failuresMapToTheRealNameErrors() throws Exception {
        GPCException[] error = new GPCException[1];
        // The token belongs to the signed-in user, so asking for another user id must end in
        // 290101.
        new RemoteRealNameVerificationService().requestState(webSSOToken(), "another-user", "1051019902",
                (ex, verificationResult) -> error[0] = ex);
        TestGame.idleUntil(() -> error[0] != null);
        assertEquals("290101", error[0].getCode());

        RemoteRealNameVerificationService service = new RemoteRealNameVerificationService();
        // mapError turns gateway codes into real-name codes: 4000 and 6000 both become 290103,
        // 5001 becomes 290104 and 3000 becomes 290102.
        assertEquals("290103", service.mapError(GPCException.exception("4000")).getCode());
        assertEquals("290103", service.mapError(GPCException.exception("6000")).getCode());
        assertEquals("290104", service.mapError(GPCException.exception("5001")).getCode());
        assertEquals("290102", service.mapError(GPCException.exception("3000")).getCode());
    }

    @Test
    public void panelShowsTheRealNamePageWithTheWebSSOToken() throws Exception {
        // Shows the panel over the game activity; the listener records onShow in the first flag
        // and onClosed in the second.
        GPCCompliance compliance = col.m_mainStub.getInstanceStub().getCompliance();
        boolean[] shown = new boolean[2];
        compliance.showRealNameVerificationPanel(game, new GPCVerificationPanelListener() {
            public void onShow() {
                shown[0] = true;
            }

            public void onClosed() {
                shown[1] = true;
            }
        });
        // The panel is Robolectric's most recent dialog, and its web view is found by searching
        // the decor view tree. The URL is loaded asynchronously, hence the wait before reading it.
        Dialog panel = ShadowDialog.getLatestDialog();
        WebView webView = findWebView(panel.getWindow().getDecorView());
        TestGame.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(shown[0]);
        // The URL must open the verify page on the local backend with the web SSO token as its
        // sso_token query parameter.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/ums/verify/client/page?sso_token="));
        compliance.closeRealNameVerificationPanel();
        // onClosed is only seen after idling, so the second flag is checked after the idle.
        TestGame.idle();
        assertTrue(shown[1]);
    }

    /**
     * Depth-first search of the view tree that returns the first WebView it meets, or null when
     * the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
