/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and returns the result as Base64 without
 * line breaks, so it fits in one form field.
 */
package com.quavator.dongponews.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密(ECB, PKCS5 填充), 结果为 Base64 文本, 可直接作为表单字段
 */
public class DesUtil {
    public static String encrypt(String data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Only the first eight UTF-8 bytes of key are used, and a shorter key throws
        // InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
