/*
 * Drives the compliance check end to end. Each test seeds a JSON state for the signed-in user in
 * ComplianceRoutes.STATES, sets a config name on GPCCompliance and runs check with an Outcome
 * listener. It then idles the game loop until a callback has named the outcome (postponing, guest,
 * verifying, adult, minor or error). The assertions read the status and restrictions passed with
 * that callback. signIn must run before check, because the state is keyed by the session's user
 * id, and the failback log arrives on its own callback, so it is awaited separately.
 */
package com.garbelix.sdk.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.ComplianceRoutes;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.compliance.bean.GPCComplianceRestrictions;
import com.garbelix.sdk.compliance.bean.GPCComplianceStatus;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.GPCRealNameVerificationTest;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.syvitia.android.clashoflords2it.PassportSignIn;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;


@RunWith(RobolectricTestRunner.class)
public class GPCComplianceTest {
    /**
     * game and session are rebuilt by signIn before every test.
     */
    private col game;
    private GPCSession session;

    /** The one outcome of a check, with the failback log if any. */
    static class Outcome implements GPCCompliance.GPCComplianceClearListener {
        volatile String name;
        GPCComplianceStatus status;
        GPCComplianceRestrictions restrictions;
        GPCException error;
        /**
         * didFailback sets this without touching name, so a wait on name may end before it
         * arrives.
         */
        volatile String failback;

        /**
         * name is written last because it is volatile and is what check polls. Once a waiter sees
         * it non-null, the status and restrictions written before it are visible too.
         */
        private void set(String name, GPCComplianceStatus status, GPCComplianceRestrictions restrictions) {
            this.status = status;
            this.restrictions = restrictions;
            this.name = name;
        }

        /**
         * Outcomes without restrictions store null, so a value from an earlier callback cannot
         * linger.
         */
        public void onPostponing(GPCComplianceStatus status) {
            set("postponing", status, null);
        }

        public void onGuest(GPCComplianceStatus status, GPCComplianceRestrictions restrictions) {
            set("guest", status, restrictions);
        }

        public void onVerifying(GPCComplianceStatus status, GPCComplianceRestrictions restrictions) {
            set("verifying", status, restrictions);
        }

        public void onAdult(GPCComplianceStatus status) {
            set("adult", status, null);
        }

        public void onMinor(GPCComplianceStatus status, GPCComplianceRestrictions restrictions) {
            set("minor", status, restrictions);
        }

        public void onError(GPCException ex, GPCComplianceStatus status, GPCComplianceRestrictions restrictions) {
            // error is assigned before set, so the volatile write of name publishes it as well.
            error = ex;
            set("error", status, restrictions);
        }

        public void didFailback(String log) {
            failback = log;
        }
    }

    @Before
    public void signIn() throws Exception {
        game = TestGame.start();
        // The random suffix gives each test its own user id, so states seeded in
        // ComplianceRoutes.STATES by other tests cannot be read here.
        session = PassportSignIn.useFacebookSession(game, "compliance-" + UUID.randomUUID());
    }

    private static GPCCompliance compliance() {
        // Fetched through col.m_mainStub on every call rather than cached in a field.
        return col.m_mainStub.getInstanceStub().getCompliance();
    }

    /**
     * The state is put under the session's user id before check runs, so the request check makes
     * can find it. The wait ends on the first of the six outcome callbacks; didFailback alone
     * never ends it.
     */
    private Outcome check(String serverState, String configName) throws Exception {
        ComplianceRoutes.STATES.put(session.getUserId(), new JSONObject(serverState));
        GPCCompliance compliance = compliance();
        compliance.setConfigName(configName);
        Outcome outcome = new Outcome();
        compliance.check(outcome);
        TestGame.idleUntil(() -> outcome.name != null);
        return outcome;
    }

    private Outcome check(String serverState) throws Exception {
        // Uses the default config name, GPCCompliance.CONFIG_NAME.
        return check(serverState, GPCCompliance.CONFIG_NAME);
    }

    @Test
    public void verifiedAdultIsClearedWithTheConfigSwitches() throws Exception {
        // State 1 with is_adult 1 leads to onAdult. The status carries the default config's
        // switches: real-name verification on in force mode and both guest and minor restrictions
        // enabled.
        Outcome outcome = check("{\"state\":1,\"is_adult\":1}");

        assertEquals("adult", outcome.name);
        assertTrue(outcome.status.isRealNameVerficationEnable());
        assertEquals(GPCComplianceStatus.RealnameMode.MODE_FORCE, outcome.status.getRealNameVerficationMode());
        assertTrue(outcome.status.isGuestRestrictEnable() && outcome.status.isMinorsRestrictEnable());
        assertNull(outcome.failback);
    }

    @Test
    public void minorIsRestrictedByTheConfigOfHisJuvenilesLevel() throws Exception {
        // juveniles_level 2 selects the restriction set checked below: play from 20:00 to 21:00
        // and a monthly purchase cap of 200.
        Outcome outcome = check("{\"state\":1,\"is_adult\":0,\"juveniles_level\":2}");

        assertEquals("minor", outcome.name);
        GPCComplianceRestrictions restrictions = outcome.restrictions;
        assertEquals("20:00", restrictions.getTime().getStart());
        assertEquals("21:00", restrictions.getTime().getEnd());
        boolean holiday = outcome.status.getRealNameVerificationResult().isHoliday();
        // The duration depends on the holiday flag in the real-name result: 3.0 on a holiday,
        // otherwise 1.5. A delta of 0 demands an exact match.
        assertEquals(holiday ? 3.0 : 1.5, restrictions.getDuration().getDuration(), 0);
        assertEquals(200.0, restrictions.getPurchase().getMonthly(), 0);
        // restrciedOf(3) fills the cap and the used amount into the text; the int 3 appears as
        // "3.0".
        assertEquals("Monthly purchases are capped at 200 (used 3.0).", restrictions.getPurchase().getText().restrciedOf(3));
        assertTrue(outcome.status.getTimestamp() > 0);
    }

    @Test
    public void minorOfALevelWithoutCapMayPurchase() throws Exception {
        // With juveniles_level 9 there is no purchase restriction at all, yet a time restriction
        // still applies.
        Outcome outcome = check("{\"state\":1,\"is_adult\":0,\"juveniles_level\":9}");

        assertEquals("minor", outcome.name);
        assertNull(outcome.restrictions.getPurchase());
        assertNotNull(outcome.restrictions.getTime());
    }

    @Test
    public void unverifiedPlayerIsAGuest() throws Exception {
        // State -1 is answered by onGuest, with the play start at 8:00, rotation 15 and a
        // single-purchase value of -1.0 paired with the no-purchase text.
        Outcome outcome = check("{\"state\":-1}");

        assertEquals("guest", outcome.name);
        assertEquals("8:00", outcome.restrictions.getTime().getStart());
        assertEquals(15, outcome.restrictions.getDuration().getRotation());
        assertEquals(-1.0, outcome.restrictions.getPurchase().getSingle(), 0);
        assertEquals("Guests cannot make in-game purchases.", outcome.restrictions.getPurchase().getText().restrcied());
    }

    @Test
    public void submittedPlayerIsVerifyingUnderTheGuestRestrictions() throws Exception {
        // State 0 is answered by onVerifying, and its restrictions carry a time end of 22:00.
        Outcome outcome = check("{\"state\":0}");

        assertEquals("verifying", outcome.name);
        assertEquals("22:00", outcome.restrictions.getTime().getEnd());
    }

    @Test
    public void exemptedPlayerIsPostponedWithoutLoadingTheConfig() throws Exception {
        // Even with the config name no_such_config, which yields error 330102 for an adult state
        // below, state -2 still ends in postponing with every switch off.
        Outcome outcome = check("{\"state\":-2}", "no_such_config");

        assertEquals("postponing", outcome.name);
        assertEquals(false, outcome.status.isRealNameVerficationEnable());
        assertEquals(false, outcome.status.isGuestRestrictEnable() || outcome.status.isMinorsRestrictEnable());
    }

    @Test
    public void errorsAnswerTheFallbackStatusAndRestrictions() throws Exception {
        // Errors still carry a status and restrictions: force mode and a daily purchase value of
        // -1.0.
        Outcome missingConfig = check("{\"state\":1,\"is_adult\":1}", "no_such_config");
        assertEquals("330102", missingConfig.error.getCode());
        assertEquals(GPCComplianceStatus.RealnameMode.MODE_FORCE, missingConfig.status.getRealNameVerficationMode());
        assertEquals(-1.0, missingConfig.restrictions.getPurchase().getDaily(), 0);

        // The config name "primary" fails with a different code, 330103.
        Outcome notACompliance = check("{\"state\":1,\"is_adult\":1}", "primary");
        assertEquals("330103", notACompliance.error.getCode());

        GPCSessionManager.sharedInstance().setCurrentSession(game, new GPCSession("999", "unknown-access-key", "facebook"));
        // session still holds the first user, so the state is seeded under that id, not "999". The
        // current session with an unknown access key gets 330101 and an Unauthorized real-name
        // state.
        Outcome noState = check("{\"state\":1,\"is_adult\":1}");
        assertEquals("330101", noState.error.getCode());
        assertEquals(GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized,
                noState.status.getRealNameVerificationResult().getState());
    }

    @Test
    public void stateFromTheBackupIsReportedAsFailback() throws Exception {
        // This first check succeeds, and awaitCache waits until its real-name state has been
        // cached for this user.
        assertEquals("adult", check("{\"state\":1,\"is_adult\":1}").name);
        GPCRealNameVerificationTest.awaitCache(session.getUserId());

        // Another access key makes the cache invalid, and it gets no web SSO token: the backup answers.
        GPCSessionManager.sharedInstance().setCurrentSession(game, new GPCSession(session.getUserId(), "unknown-access-key", "facebook"));
        // The server now says -1, so an adult answer can only come from the state saved by the
        // first check.
        Outcome outcome = check("{\"state\":-1}");
        // The failback log can come after the outcome that ended check's wait, so it is awaited on
        // its own.
        TestGame.idleUntil(() -> outcome.failback != null);

        assertEquals("adult", outcome.name);
        JSONObject log = new JSONObject(outcome.failback);
        // The log tells the sources apart: config is reported as LATEST, while realname is
        // reported as something else.
        assertEquals(GPCCompliance.LATEST, log.getString("config"));
        assertTrue(!GPCCompliance.LATEST.equals(log.getString("realname")));
    }
}
