package internal.payment.purchase.google.billing.flow.params.obfuscation;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Turns the developer payload (the gateway's order number) and the extra data into Play's
 * obfuscated account and profile ids. Play takes at most 64 characters each: a longer value is
 * replaced by its SHA-256 in hex, which is 64 characters, so the gateway can still match it.
 */
public class ObfuscatedIdBuilder {

    public static final int MAX_LENGTH = 64;

    public static class ObfuscatedAccountIds {
        public final String accountId;
        public final String profileId;

        public ObfuscatedAccountIds(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }
    }

    /**
     * Null without a developer payload; an empty extra data gives no profile id.
     */
    public static ObfuscatedAccountIds create(String developPayload, String extraData) {
        if (TextUtils.isEmpty(developPayload)) {
            return null;
        }
        return new ObfuscatedAccountIds(fit(developPayload), TextUtils.isEmpty(extraData) ? null : fit(extraData));
    }

    private static String fit(String value) {
        if (value.length() <= MAX_LENGTH) {
            return value;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
