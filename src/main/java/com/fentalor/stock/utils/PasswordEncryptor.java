/*
 * Encrypts text with the embedded RSA public key and returns the result Base64-encoded for
 * sending.
 */
package com.fentalor.stock.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts passwords and phone numbers with the server's RSA public key before they are sent.
 */
public final class PasswordEncryptor {
    /**
     * Base64 of an X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec expects.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNxppQr0sQS+XEq7m24IOmc/Y4xkSkgq84R4irArwVw/A5c3KjElQRqwa4BjtZkApdH2C8gq2VFnpbRiGesn5NHh0IPowxEJxlndhyjvJoa+M8qyrUfMInhvLR6uX85qB1sStR6TJ2e1+AfL/5CW26vjtX9kBFReQTfhX/feTHNQIDAQAB";

    private PasswordEncryptor() {
    }

    public static String encrypt(String text) {
        try {
            // The key is decoded and built again on each call; nothing is cached.
            byte[] der = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            // PKCS#1 v1.5 padding is random, so the same text gives different output on each call.
            // Text longer than the key size less 11 bytes makes doFinal throw.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
