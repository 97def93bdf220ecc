/*
 * Tests complaint reporting at three levels. A full report sent through col.m_mainStub is checked
 * against the last form recorded in StorageRoutes.complaints. Direct ComplaintReporter calls with
 * an empty field must throw. ReportResponseListener must map failures to error codes. One listener
 * collects every onFinish exception in arrival order.
 */
package com.garbelix.sdk.ingamereporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation;
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener;
import com.syvitia.android.clashoflords2it.PassportSignIn;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.sdk.feature.ingame.report.ComplaintReporter;
import app.sdk.feature.ingame.report.ReportResponseListener;
import backend.StorageRoutes;

@RunWith(RobolectricTestRunner.class)
public class InGameReportingTest {
    private final List<GPCException> finished = new ArrayList<>();
    private final GPCInGameReportingListener listener = new GPCInGameReportingListener() {
        @Override
        public void onFinish(GPCException exception) {
            finished.add(exception);
        }
    };

    @Test
    public void complaintOfTheCurrentUserIsSignedAndSent() throws Exception {
        GPCSession session = PassportSignIn.useFacebookSession(TestGame.start(), "reporter@example.com");
        GPCRuleViolation violation = new GPCRuleViolation("2000077", "Griefer", 12, "spam in chat", "3");
        // Only the reporter's nickname and the violation are passed; the user id and game id in
        // the sent form come from the signed-in session and the game.
        col.m_mainStub.getInstanceStub().getInGameReporting().report("Hero", violation, listener);
        TestGame.idleUntil(() -> !finished.isEmpty());

        assertTrue(finished.get(0).isNone());
        // The last recorded complaint is the one this test sent.
        Map<String, String> sent = StorageRoutes.complaints.get(StorageRoutes.complaints.size() - 1);
        assertEquals(session.getUserId(), sent.get("user_id"));
        assertEquals("1051019902", sent.get("game_id"));
        assertEquals("Griefer", sent.get("target_nickname"));
        // The int target server id 12 is sent as the string "12".
        assertEquals("12", sent.get("target_server_id"));
        assertFalse("a zero server id is left out", sent.containsKey("server_id"));
        assertNotNull(sent.get("sign"));
    }

    @Test
    public void emptyNicknameOrViolationFieldIsRefused() {
        TestGame.start();
        ComplaintReporter reporter = new ComplaintReporter("1051019902");
        GPCRuleViolation[] violations = {new GPCRuleViolation("2000077", "Griefer", 0, "spam", "3"),
                new GPCRuleViolation("2000077", "", 0, "spam", "3")};
        String[] nicknames = {"", "Hero"};
        // Each case has one empty field: the reporter nickname when i is 0, and the violation's
        // target nickname when i is 1. Reaching fail means the call did not throw.
        for (int i = 0; i < violations.length; i++) {
            try {
                reporter.report("2000001", nicknames[i], 0, violations[i], listener);
                fail("refused: " + i);
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void failuresMapToReportCodes() {
        ReportResponseListener response = new ReportResponseListener(listener);
        response.onBusinessError(12001, null);
        response.onFail(4000);
        response.onFail(5001);
        response.onFail(7);
        // Worked mapping in call order: business error 12001 gives 370104, failure 4000 gives
        // 370102, 5001 gives 370103 and 7 gives 370101.
        String[] codes = {"370104", "370102", "370103", "370101"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], finished.get(i).getCode());
        }
    }
}
