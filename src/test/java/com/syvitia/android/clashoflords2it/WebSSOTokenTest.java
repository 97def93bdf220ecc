/*
 * Checks that the web SSO token fetched for a user signed in through a third-party platform maps
 * back, on the test backend, to that user's id.
 */
package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;

import backend.AccountRoutes;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSSOTokenTest {

    @Test
    public void tokenStandsForTheCurrentUser() throws Exception {
        col game = TestGame.start();
        GPCSession session = PassportSignIn.useFacebookSession(game, "fb-kate");
        final String[] token = new String[1];

        // On failure the callback stores "error", so the wait ends either way and the assertion
        // shows the mismatch.
        new GPCSSOTokenDefaultCompatProxy().getSSOTokenForWeb((exception, webSSOToken) -> token[0] = exception.isNone() ? webSSOToken : "error");
        TestGame.idleUntil(() -> token[0] != null);

        assertEquals(session.getUserId(), AccountRoutes.userIdOfSSOToken(token[0]));
    }
}
