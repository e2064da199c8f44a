/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and carries the result as Base64 without
 * line breaks.
 */
package com.eldevex.jdsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（保存的密码）
 */
public class DesUtils {

    private static Cipher getCipher(int mode, String key) throws Exception {
        // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws when there are fewer, so a
        // key shorter than 8 bytes fails.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, secretKey);
        return cipher;
    }

    public static String encode(String key, String text) throws Exception {
        // Unlike decode, encode lets any exception reach the caller.
        byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decode(String key, String text) {
        try {
            // Bad Base64, a wrong key or bad padding all end as an empty string, so callers cannot
            // tell a failure from an empty plaintext.
            byte[] bytes = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
