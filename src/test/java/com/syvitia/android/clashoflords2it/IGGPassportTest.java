/*
 * Tests IGGPassport's engine entry points with col started: opening the passport login, the two
 * confirm calls, onLodUser and onBindIGGAccount. Each flow opens the sign-in page for a result.
 * answerSignIn then plays the user, returning a token built by PassportSignIn, and the test runs
 * the main looper until TestGame has recorded the expected engine calls. Users and bindings are
 * created through the same flows or through PassportSignIn.backend. The session manager's current
 * session is checked against the user ids that the calls report. Recorded calls are cleared before
 * each step, so sizes and indexes count only that step's calls.
 */
package com.syvitia.android.clashoflords2it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.AccountServiceAGImpl;
import com.garbelix.sdk.utils.factory.ModuleBaseFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * IGGPassport as the engine calls it, with col started and the backend stand-in playing the
 * passport and account service; the test plays the user on the sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGPassportTest {
    /**
     * The running game. Sign-in pages are started from it, so answerSignIn reads and answers them
     * through its shadow.
     */
    private col game;

    @Before
    public void startGame() {
        game = TestGame.start();
        TestGame.clearEngineCalls();
    }

    @Test
    public void unboundPassportCreatesUserAndLogsIn() throws Exception {
        // A passport with no user leads to an offer to create and log in. Confirming that offer
        // makes the new user current with a valid session.
        String userId = createUserThroughPassport("alice");

        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        assertEquals(userId, session.getUserId());
        assertTrue(session.isValid());
        // The login callback carries the new session's access key and user id, after the create
        // offer.
        assertEquals(Arrays.asList("onConfirmCreateAndLoginIGGAccount()",
                "iggAccountLoginCallback(true, " + session.getAccesskey() + ", " + userId + ")"), TestGame.engineCalls());
    }

    @Test
    public void loadUserTellsEngineEachBoundPlatform() throws Exception {
        String userId = createUserThroughPassport("bob", "Bob B");
        String accessKey = GPCSessionManager.sharedInstance().currentSession().getAccesskey();
        // Two more platforms are bound directly through the account bind route using the current
        // access key, so onLodUser has three bindings to report.
        PassportSignIn.backend("account/third_party/bind", "access_key", accessKey, "platform", "facebook", "token", PassportSignIn.signIn("fb-bob", "Bob F", "facebook"));
        PassportSignIn.backend("account/third_party/bind", "access_key", accessKey, "platform", "google", "token", PassportSignIn.signIn("g-bob", "Bob G", "google"));
        TestGame.clearEngineCalls();

        IGGPassport.onLodUser();
        TestGame.idleUntil(() -> TestGame.engineCalls().size() == 4);

        assertEquals(userId, IGGPassport.GetIGGAccountManagementGuideline().getUserProfile().getUserId());
        // Bind info is cleared first, then one entry per bound platform is added, in exactly this
        // order.
        assertEquals(Arrays.asList("clearBindInfo()", "addAccountBindInfo(3, Bob B)",
                "addAccountBindInfo(2, fb-bob)", "addAccountBindInfo(1, )"), TestGame.engineCalls());
    }

    @Test
    public void openLoginOffersSwitchToAnotherUserAndConfirmLogsIn() throws Exception {
        String otherUser = createUserThroughPassport("carol");
        // dave is created last and stays signed in, so signing in with carol's passport offers a
        // switch to carol's user id.
        createUserThroughPassport("dave");
        loadUser();
        TestGame.clearEngineCalls();

        IGGPassport.onOpenIGGAccountLogin();
        answerSignIn(PassportSignIn.signIn("carol", null, null));
        TestGame.idleUntil(() -> !TestGame.engineCalls().isEmpty());
        assertEquals(Arrays.asList("onConfirmLoginIGGAccount(" + otherUser + ")"), TestGame.engineCalls());

        // Confirming logs in as the offered user. Its callback is the second recorded call, after
        // the offer.
        IGGPassport.onConfirmLoginIGGAccount();
        TestGame.idleUntil(() -> TestGame.engineCalls().size() == 2);
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        assertEquals(otherUser, session.getUserId());
        assertEquals("iggAccountLoginCallback(true, " + session.getAccesskey() + ", " + otherUser + ")", TestGame.engineCalls().get(1));
    }

    @Test
    public void openLoginWithOwnPassportDependsOnLoginType() throws Exception {
        createUserThroughPassport("erin");
        loadUser();
        TestGame.clearEngineCalls();

        // Signed in with this very passport: nothing to do once the candidate check has answered.
        final boolean[] checked = new boolean[1];
        // This spy wraps the real account service and sets checked once checkThirdPartyAccount has
        // answered. That gives the test a point to wait for, since no engine call is expected.
        ModuleBaseFactory.addSpy(AccountService.class.getName(), new AccountServiceAGImpl() {
            @Override
            public void checkThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile, CheckThirdPartyAccountListener listener) {
                super.checkThirdPartyAccount(profile, (e, hasBound, userId) -> {
                    listener.onComplete(e, hasBound, userId);
                    checked[0] = true;
                });
            }
        });
        try {
            IGGPassport.onOpenIGGAccountLogin();
            answerSignIn(PassportSignIn.signIn("erin", null, null));
            TestGame.idleUntil(() -> checked[0]);
        } finally {
            // The spy is removed in finally, so the following steps use the regular service even
            // if the wait fails.
            ModuleBaseFactory.sServiceImplMap.remove(AccountService.class.getName());
        }
        // A last idle lets any late work run before the test checks that nothing reached the
        // engine.
        TestGame.idle();
        assertTrue(TestGame.engineCalls().isEmpty());

        // The same user signed in another way: a switch to the passport login is offered.
        String userId = PassportSignIn.useFacebookSession(game, "fb-frank").getUserId();
        // frank's user is created by a session from useFacebookSession and then gets the passport
        // bound. The offer must name that same user id.
        PassportSignIn.backend("account/third_party/bind", "access_key", GPCSessionManager.sharedInstance().currentSession().getAccesskey(),
                "platform", "gpcaccount", "token", PassportSignIn.signIn("frank", null, null));
        loadUser();
        TestGame.clearEngineCalls();
        IGGPassport.onOpenIGGAccountLogin();
        answerSignIn(PassportSignIn.signIn("frank", null, null));
        TestGame.idleUntil(() -> !TestGame.engineCalls().isEmpty());
        assertEquals(Arrays.asList("onConfirmLoginIGGAccount(" + userId + ")"), TestGame.engineCalls());
    }

    @Test
    public void confirmLoginOfUnboundPassportFails() throws Exception {
        // gina's passport has no user. Confirming a login anyway fails, with an empty key and id
        // in the callback.
        IGGPassport.onOpenIGGAccountLogin();
        answerSignIn(PassportSignIn.signIn("gina", null, null));
        TestGame.idleUntil(() -> !TestGame.engineCalls().isEmpty());

        IGGPassport.onConfirmLoginIGGAccount();
        TestGame.idleUntil(() -> TestGame.engineCalls().size() == 2);
        assertEquals("iggAccountLoginCallback(false, , )", TestGame.engineCalls().get(1));
    }

    @Test
    public void confirmCreateOfBoundPassportFails() throws Exception {
        createUserThroughPassport("kate");
        TestGame.clearEngineCalls();

        // Confirming create-and-login again for kate's passport, which is already bound, fails
        // with an empty key and id.
        IGGPassport.onConfirmCreateAndLoginIGGAccount();
        TestGame.idleUntil(() -> !TestGame.engineCalls().isEmpty());
        assertEquals(Arrays.asList("iggAccountLoginCallback(false, , )"), TestGame.engineCalls());
    }

    @Test
    public void bindAddsPassportAndRefreshesBindInfo() throws Exception {
        PassportSignIn.useFacebookSession(game, "fb-hank");
        loadUser();
        TestGame.clearEngineCalls();

        // Binding adds the passport after the existing binding, the bind info is reported again,
        // and the bind callback reports success last.
        IGGPassport.onBindIGGAccount();
        answerSignIn(PassportSignIn.signIn("hank", "Hank H", null));
        TestGame.idleUntil(() -> TestGame.engineCalls().size() == 4);

        assertEquals(Arrays.asList("clearBindInfo()", "addAccountBindInfo(2, fb-hank)", "addAccountBindInfo(3, Hank H)",
                "iggAccountBingCallback(true)"), TestGame.engineCalls());
    }

    @Test
    public void bindFailsWhenSignInIsCancelledOrPassportTaken() throws Exception {
        createUserThroughPassport("ivan");
        PassportSignIn.useFacebookSession(game, "fb-judy");
        loadUser();
        TestGame.clearEngineCalls();

        IGGPassport.onBindIGGAccount();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // A cancelled sign-in result fails the bind.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        TestGame.idleUntil(() -> !TestGame.engineCalls().isEmpty());
        assertEquals(Arrays.asList("iggAccountBingCallback(false)"), TestGame.engineCalls());

        TestGame.clearEngineCalls();
        IGGPassport.onBindIGGAccount();
        // ivan's passport already belongs to another user, so the bind fails and judy's profile
        // still shows exactly one bound platform.
        answerSignIn(PassportSignIn.signIn("ivan", null, null));
        TestGame.idleUntil(() -> !TestGame.engineCalls().isEmpty());
        assertEquals(Arrays.asList("iggAccountBingCallback(false)"), TestGame.engineCalls());
        assertEquals(1, IGGPassport.GetIGGAccountManagementGuideline().getUserProfile().getBindingProfiles().stream()
                .filter(profile -> profile.isHasBound()).count());
    }

    @Test
    public void signInWorksAfterTheGameIsStartedAgain() throws Exception {
        // Earlier games are never destroyed here: end the running one's stubs, as a new process has none.
        col.m_mainStub.dispatchDestroy();
        TestGame.start();
        // An opened push message starts a second col, with a new MainStub, while the first runs.
        TestGame.start();
        GPCThirdPartyAuthorizationProfile profile = new GPCThirdPartyAuthorizationProfile();
        profile.setPlatform("gpcaccount");
        profile.setToken(PassportSignIn.signIn("lena", null, null));
        final GPCSession[] answer = new GPCSession[1];
        // A passport login through the current main stub's login module must also update the
        // shared session manager.
        col.m_mainStub.getInstanceStub().getLogin().loginByPassport(profile, true, (e, session) -> answer[0] = session);
        TestGame.idleUntil(() -> answer[0] != null);

        assertTrue(answer[0].isValid());
        assertEquals(answer[0].getUserId(), GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    /** Opens the passport login with a new passport and confirms the new user; returns its id. */
    private String createUserThroughPassport(String account, String... name) throws Exception {
        // Clearing first means the size-2 wait below counts only the offer and the login callback
        // of this call.
        TestGame.clearEngineCalls();
        IGGPassport.onOpenIGGAccountLogin();
        // Only the first vararg is used as the name; with none given, null is passed.
        answerSignIn(PassportSignIn.signIn(account, name.length > 0 ? name[0] : null, null));
        TestGame.idleUntil(() -> TestGame.engineCalls().contains("onConfirmCreateAndLoginIGGAccount()"));
        IGGPassport.onConfirmCreateAndLoginIGGAccount();
        TestGame.idleUntil(() -> TestGame.engineCalls().size() == 2);
        return GPCSessionManager.sharedInstance().currentSession().getUserId();
    }

    /**
     * Loads the current user so that its profile is available from
     * GetIGGAccountManagementGuideline. The open-login and bind steps run after it.
     */
    private void loadUser() {
        IGGPassport.onLodUser();
        TestGame.idleUntil(() -> TestGame.engineCalls().contains("clearBindInfo()"));
    }

    /** The user's part: the sign-in page that the SDK opened answers with the token. */
    private void answerSignIn(String token) {
        // Takes the next activity started for a result. Null means no sign-in page was opened.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull("sign-in page opened", started);
        // The request code and the /passport/signin? path identify the page. The token is returned
        // as the extra "token" with RESULT_OK.
        assertEquals(19003, started.requestCode);
        assertTrue(started.intent.getDataString().contains("/passport/signin?"));
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("token", token));
    }
}
