package internal.payment.purchase.google.billing.flow.params.obfuscation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObfuscatedIdBuilderTest {

    @Test
    public void idsFitPlaysSixtyFourCharacters() {
        ObfuscatedIdBuilder.ObfuscatedAccountIds ids = ObfuscatedIdBuilder.create("GPC12", "");
        assertEquals("GPC12", ids.accountId);
        assertNull(ids.profileId);

        // This payload is 78 characters, more than 64, so create must replace it rather than keep
        // it.
        String longPayload = "{\"u_id\":\"1234567890\",\"server_id\":7,\"cha_id\":\"hero-1\",\"pm_type\":\"1\",\"note\":\"x\"}";
        ObfuscatedIdBuilder.ObfuscatedAccountIds hashed = ObfuscatedIdBuilder.create(longPayload, longPayload + "y");
        assertEquals(64, hashed.accountId.length());
        assertEquals(ObfuscatedIdBuilder.create(longPayload, null).accountId, hashed.accountId);
        assertNotEquals(hashed.accountId, hashed.profileId);

        assertNull(ObfuscatedIdBuilder.create("", "u1"));
    }
}
