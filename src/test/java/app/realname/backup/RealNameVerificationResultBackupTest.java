/*
 * Checks when a cached real-name verification backup still counts as valid, and that toJson and
 * fromJson keep its fields. Every backup comes from one helper that fixes the result and access
 * key and varies only duration and expiresAt.
 */
package app.realname.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealNameVerificationResultBackupTest {

    private static RealNameVerificationResultBackup backup(long duration, long expiresAt) {
        GPCRealNameVerificationResult result = new GPCRealNameVerificationResult();
        result.setState(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized);
        result.setMinor(true);
        result.setJuvenilesLevel(2);
        result.setDuration(duration);
        result.setHoliday(true);
        result.setExpiresAt(expiresAt);
        RealNameVerificationResultBackup backup = new RealNameVerificationResultBackup();
        backup.setResult(result);
        backup.setAccessKeyMD5("md5-of-key");
        backup.setBackupsTimeStamp(1500000L);
        return backup;
    }

    @Test
    public void cacheIsValidBeforeItsExpiryUnderTheSameAccessKeyOnly() {
        // Seconds, since the cases place expiresAt a minute ahead of this value or one second
        // behind it.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(backup(3600, now + 60).isAccessKeyValid("md5-of-key"));
        // The same unexpired backup is refused for a different key hash.
        assertFalse(backup(3600, now + 60).isAccessKeyValid("md5-of-another-key"));
        assertFalse(backup(3600, now - 1).isAccessKeyValid("md5-of-key"));
        // A zero duration is refused even with expiry a minute away.
        assertFalse(backup(0, now + 60).isAccessKeyValid("md5-of-key"));
    }

    @Test
    public void resultWithoutPiAndOnAHolidaySurvivesTheRoundTrip() {
        // An expiresAt of 100 is long past, yet the round trip still restores the result, so
        // fromJson does not drop expired backups.
        RealNameVerificationResultBackup restored = RealNameVerificationResultBackup.fromJson(backup(3600, 100).toJson());

        assertNotNull(restored);
        assertEquals(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized, restored.getResult().getState());
        assertTrue(restored.getResult().isMinor());
        assertTrue(restored.getResult().isHoliday());
        assertEquals(2, restored.getResult().getJuvenilesLevel());
        assertEquals(100, restored.getResult().getExpiresAt());
        assertEquals("md5-of-key", restored.getAccessKeyMD5());
        assertEquals(1500000L, restored.getBackupsTimeStamp());
    }
}
