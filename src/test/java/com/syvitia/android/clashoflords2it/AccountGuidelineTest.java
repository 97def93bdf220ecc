package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginResult;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The guideline's passport sign-in and profile, as the engine's account bridge drives them, with
 * the backend stand-in playing the passport and account service.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountGuidelineTest {

    @Test
    public void unboundPassportCreatesUserWhoseProfileLoads() throws Exception {
        col game = TestGame.start();
        GPCAccountManagementGuideline guideline = new GPCAccountManagementGuideline(new GPCLogin(game));
        GPCPassportLoginResult result = check(game, guideline, "lena", "Lena L");
        assertFalse(result.isHasBound());

        GPCSession[] session = new GPCSession[1];
        result.getContext().createAndLogin((exception, created) -> session[0] = created);
        TestGame.idleUntil(() -> session[0] != null);
        assertTrue(session[0].isValid());
        assertEquals(session[0].getUserId(), GPCSessionManager.sharedInstance().currentSession().getUserId());

        guideline.setCompatProxy(game);
        GPCUserProfile[] profile = new GPCUserProfile[1];
        guideline.loadUser((exception, loaded) -> profile[0] = loaded);
        TestGame.idleUntil(() -> profile[0] != null);
        assertEquals(session[0].getUserId(), profile[0].getUserId());
        assertEquals("gpc_account", profile[0].getLoginType());
        assertEquals("Lena L", profile[0].getBindingProfiles().get(0).getDisplayName());
        assertEquals("lena", profile[0].getBindingProfiles().get(0).getKey());
        assertFalse(profile[0].getBindingProfiles().get(1).isHasBound());
    }

    @Test
    public void boundPassportLogsInToItsUser() throws Exception {
        col game = TestGame.start();
        GPCAccountManagementGuideline guideline = new GPCAccountManagementGuideline(new GPCLogin(game));
        String owner = PassportSignIn.useFacebookSession(game, "fb-mia").getUserId();
        PassportSignIn.backend("account/third_party/bind", "access_key", GPCSessionManager.sharedInstance().currentSession().getAccesskey(),
                "platform", "gpcaccount", "token", PassportSignIn.signIn("mia", null, null));
        PassportSignIn.useFacebookSession(game, "fb-ned");

        GPCPassportLoginResult result = check(game, guideline, "mia", null);
        assertTrue(result.isHasBound());
        assertEquals(owner, result.getUserId());

        GPCSession[] session = new GPCSession[1];
        result.getContext().login((exception, loggedIn) -> session[0] = loggedIn);
        TestGame.idleUntil(() -> session[0] != null);
        assertEquals(owner, GPCSessionManager.sharedInstance().currentSession().getUserId());
        assertEquals("gpc_account", session[0].getLoginType());
    }

    /** Checks a passport through the login scene, answering its sign-in page as the user. */
    private static GPCPassportLoginResult check(col game, GPCAccountManagementGuideline guideline, String account, String name) throws Exception {
        GPCPassportLoginResult[] result = new GPCPassportLoginResult[1];
        guideline.getAccountLoginScene(game).getPassportLoginScene().checkCandidate(game, (exception, checked) -> result[0] = checked);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(19003, started.requestCode);
        guideline.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("token", PassportSignIn.signIn(account, name, null)));
        TestGame.idleUntil(() -> result[0] != null);
        return result[0];
    }
}
