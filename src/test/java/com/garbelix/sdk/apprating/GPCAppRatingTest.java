/*
 * Drives the app rating flow from a started game, signing in a new user for each test and
 * destroying the main stub afterwards. requestReview asks the instance stub for an app rating in a
 * given mode and waits until the listener reports one of four outcomes. confirmRating presses the
 * positive button of the latest dialog and returns the activity that was started. The tests cover
 * the disabled mode, an unreachable gateway, the minimized mode opening the store's web page,
 * having no browser at all, and the standard mode with the store app installed, feedback and the
 * feedback page URL.
 */
package com.garbelix.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;

import backend.ComplianceRoutes;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.apprating.bean.GPCAppRatingMode;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.error.GPCException;
import com.syvitia.android.clashoflords2it.PassportSignIn;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GPCAppRatingTest {
    private col game;
    private GPCSession session;

    @Before
    public void signIn() throws Exception {
        game = TestGame.start();
        // A random suffix gives each test its own account.
        session = PassportSignIn.useFacebookSession(game, "rating-" + UUID.randomUUID());
    }

    /** The game's SDK goes with its Activity, and with it the app rating of its mode. */
    @After
    public void destroy() {
        col.m_mainStub.dispatchDestroy();
    }

    /** Asks for a review in the mode and returns what the listener was told. */
    private static Object[] requestReview(GPCAppRatingMode mode) {
        // Slot 0 holds the outcome's name and slot 1 its value; the value is stored first, so once
        // slot 0 is set both are ready.
        Object[] answer = new Object[2];
        col.m_mainStub.getInstanceStub().getAppRating(new GPCAppRatingStatus(mode)).requestReview(new GPCAppRating.GPCRequestReviewListener() {
            public void onDisabled(GPCAppRatingStatus appRatingStatus) {
                answer[1] = appRatingStatus;
                answer[0] = "disabled";
            }

            public void onMinimizedModeEnabled(GPCMinimizedAppRating minimizedAppRating) {
                answer[1] = minimizedAppRating;
                answer[0] = "minimized";
            }

            public void onStandardModeEnabled(GPCStandardAppRating standardAppRating) {
                answer[1] = standardAppRating;
                answer[0] = "standard";
            }

            public void onError(GPCException exception) {
                answer[1] = exception;
                answer[0] = "error";
            }
        });
        TestGame.idleUntil(() -> answer[0] != null);
        return answer;
    }

    @Test
    public void disabledModeAnswersAtOnce() {
        assertEquals("disabled", requestReview(GPCAppRatingMode.Disable)[0]);
    }

    @Test
    public void unreachableConfigServiceEndsInAnError() {
        GPCConfiguration configuration = GPCConfigurationManager.sharedInstance().configuration();
        String baseUrl = configuration.getApiGatewayBaseUrl();
        // A local port with nothing listening makes the request fail in transport.
        configuration.setApiGatewayBaseUrl("http://127.0.0.1:1/");
        try {
            Object[] answer = requestReview(GPCAppRatingMode.Minimized);
            assertEquals("error", answer[0]);
            // This is the store lookup's prefix 3401 plus the suffix 02, which the service gives
            // for fail codes 3000 and 4000.
            assertEquals("340102", ((GPCException) answer[1]).getCode());
        } finally {
            // Restored in finally because the configuration object is shared with later tests.
            configuration.setApiGatewayBaseUrl(baseUrl);
        }
    }

    /** Confirms the rating dialog and returns the store intent started. */
    private Intent confirmRating() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the game? Rate it on Google Play.", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.idle();
        // Null when no activity was started.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void minimizedRatingOpensTheStoreWebPageWithoutTheStoreApp() {
        Object[] answer = requestReview(GPCAppRatingMode.Minimized);
        assertEquals("minimized", answer[0]);
        GPCException[] completed = new GPCException[1];

        ((GPCMinimizedAppRating) answer[1]).goRating(game, exception -> completed[0] = exception);
        Intent intent = confirmRating();

        // goRating has reported success by the time the dialog is confirmed and the looper has
        // idled.
        assertTrue(completed[0].isNone());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Without the store package installed, the intent opens the store's web details page for
        // the game's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.syvitia.android.clashoflords2it", intent.getDataString());
    }

    @Test
    public void ratingWithoutAnyBrowserLeavesTheGameRunning() {
        // With activity checking on, starting an intent that no activity handles fails, as it
        // would with no browser installed.
        shadowOf(game.getApplication()).checkActivities(true);
        Object[] answer = requestReview(GPCAppRatingMode.Minimized);
        ((GPCMinimizedAppRating) answer[1]).goRating(game, exception -> { });
        // No activity starts, and the test ending without an exception shows the failure was
        // contained.
        assertNull(confirmRating());
    }

    @Test
    public void standardRatingOpensTheStoreAppAndSendsFeedback() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the store package makes standard mode use the market scheme aimed at that
        // package.
        shadowOf(game.getPackageManager()).installPackage(store);
        Object[] answer = requestReview(GPCAppRatingMode.Standard);
        assertEquals("standard", answer[0]);
        GPCStandardAppRating rating = (GPCStandardAppRating) answer[1];

        rating.goRating(game, exception -> { });
        Intent intent = confirmRating();
        assertEquals("market://details?id=com.syvitia.android.clashoflords2it", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());

        GPCException[] sent = new GPCException[1];
        // Score 2, type "bug" and the content below go to the feedback endpoint.
        rating.submitFeedback(new GPCAppRatingFeedback(2, "bug", "crashes at login"), exception -> sent[0] = exception);
        TestGame.idleUntil(() -> sent[0] != null);
        assertTrue(sent[0].toString(), sent[0].isNone());
        // The test backend keeps each feedback body; the last one must carry this content.
        assertEquals("crashes at login", ComplianceRoutes.FEEDBACK.get(ComplianceRoutes.FEEDBACK.size() - 1).optString("content"));

        String[] url = new String[1];
        rating.requestFeedbackWebPageURL((exception, pageUrl) -> url[0] = pageUrl);
        TestGame.idleUntil(() -> url[0] != null);
        // The page URL points at the feedback form and carries the game id.
        assertTrue(url[0], url[0].contains("/app_rating/feedback_form?game_id="));
    }
}
