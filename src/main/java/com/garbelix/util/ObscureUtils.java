/*
 * Supplies encryption keys and stored byte values by alias, with the key source picked by Android
 * API level. On API 18 and up, keys live in AndroidKeyStore through the shared sKs handle, which
 * is reloaded on each call. Older devices, and getV on any level, read strings from a LocalStorage
 * file named obscure_file, created lazily and held in persistence. lowKey turns a string's UTF-8
 * bytes directly into an AES key spec.
 */
package com.garbelix.util;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.garbelix.util.backgroundcheck.GPCBaseApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class ObscureUtils {
    private static final String TAG = "ObscureUtils";

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Set only on API 18 and up; the branch for older levels never touches it.
     */
    private static KeyStore sKs;

    /**
     * Created on first use by getKey or getV, and then shared by both.
     */
    private static IPersistence persistence;

    /**
     * Key type depends on API level: an AES keystore key on 23 and up, the RSA public key on
     * 18-22, and below 18 an AES key built from a stored string. A key already stored under the
     * alias is reused. Any failure gives null rather than a key made from the alias.
     */
    public static Key getKey(String alias) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                sKs = KeyStore.getInstance(ANDROID_KEY_STORE);
                sKs.load(null);
            } catch (Exception e) {
                return null;
            }
        }

        try {
            if (version >= Build.VERSION_CODES.M) {
                if (sKs.entryInstanceOf(alias, KeyStore.SecretKeyEntry.class)) {
                    return sKs.getKey(alias, null);
                }
                KeyGenerator keyGenerator = KeyGenerator
                        .getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);

                // A new key is generated under alias only when none is stored yet. Randomized
                // encryption is disabled, so callers may supply their own IV for CBC.
                keyGenerator.init(
                        new KeyGenParameterSpec.Builder(alias,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setCertificateSubject(new X500Principal("CN=" + alias))
                                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setKeySize(128)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .setRandomizedEncryptionRequired(false)
                                .build());
                return keyGenerator.generateKey();
            } else if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (sKs.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    // Only the public half is returned; the private key stays inside the keystore.
                    return sKs.getCertificate(alias).getPublicKey();
                }
                Calendar end = Calendar.getInstance();
                // The generated certificate is valid for 30 years from the moment of creation.
                end.add(Calendar.YEAR, 30);
                KeyPairGenerator generator = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);

                generator.initialize(new KeyPairGeneratorSpec.Builder(GPCBaseApplication.getBaseApplication())
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias + " ,O=Android Authority"))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(new Date())
                        .setEndDate(end.getTime())
                        .build());

                KeyPair kp = generator.generateKeyPair();
                return kp.getPublic();
            } else {
                if (persistence == null) {
                    persistence = new LocalStorage(GPCBaseApplication.getBaseApplication(), "obscure_file");
                }
                // When nothing is stored, the alias itself is the default, so the key bytes are
                // then the alias's own UTF-8 bytes.
                String low = persistence.readString(alias, alias);
                // AES needs 16, 24 or 32 key bytes, so a stored string with a different UTF-8
                // length gives a key that Cipher.init rejects.
                return lowKey(low);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Returns the stored string for alias as UTF-8 bytes, or the alias's own bytes when nothing is
     * stored; no keystore is involved.
     */
    public static byte[] getV(String alias) {

        if (persistence == null) {
            persistence = new LocalStorage(GPCBaseApplication.getBaseApplication(), "obscure_file");
        }

        try {
            String low = persistence.readString(alias, alias);
            return low.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }

    }

    /**
     * The parameter is used directly as key material rather than looked up:
     * lowKey("abcdefghijklmnop") gives a 16-byte AES key. Returns null only if UTF-8 is
     * unsupported.
     */
    public static Key lowKey(String alias) {
        SecretKeySpec spec = null;

        try {
            spec = new SecretKeySpec(alias.getBytes("UTF-8"), "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return spec;
    }
}
