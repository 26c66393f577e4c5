/*
 * Derives a stable uppercase hex ID for an alias from an RSA key pair held in the Android
 * Keystore. The pair is generated on the first call for that alias and reused afterwards, so the
 * ID is the same across calls while the key exists. Any failure, or an entry that is not a
 * private-key entry, yields null.
 */
package com.zennezo.secure;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Locale;

public class NativeKeystoreHelper {
    private final static String ANDROID_KEYSTORE = "AndroidKeyStore";
    public static String getUniqueId(String alias, Context context) {
        byte[] digest;
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            // The Android Keystore must be loaded before use, and it takes no stream or password.
            keyStore.load(null);

            // Generating only when the alias is absent keeps the key, and so the returned ID,
            // unchanged between calls.
            if(!keyStore.containsAlias(alias)) {
                final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE);

                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .build();

                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
            }

            final KeyStore.Entry keyEntry = keyStore.getEntry(alias, null);

            if (keyEntry instanceof KeyStore.PrivateKeyEntry) {
                PublicKey publicKey = ((KeyStore.PrivateKeyEntry) keyEntry).getCertificate().getPublicKey();
                byte[] encoded = publicKey.getEncoded();

                final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");

                digest = sha256.digest(encoded);
                StringBuilder hash = new StringBuilder();
                // Each byte becomes two uppercase hex digits, e.g. 0x0A gives "0A", so the 32-byte
                // SHA-256 digest yields 64 characters.
                for( byte check: digest) {
                    hash.append(String.format(Locale.US, "%02X", check));
                }

                return hash.toString();
            }
        } catch (Exception e) {
            // Failures are only logged and then fall through to return null, so callers must
            // handle a null ID.
            Log.i("JCCTV", String.valueOf(e.getMessage()));
        }

        return null;
    }
}
