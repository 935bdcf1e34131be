/*
 * The two methods are inverses: encrypt prepends the IV it generates, and decrypt reads it back
 * from the first 16 decoded bytes. Both return "" when either argument is null or anything fails,
 * so an empty result means either empty plain text or a failure.
 */
package com.fennodor.requestsClasses;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding) over text. The key is the first 16 bytes of the given key text
 * (zero-padded when shorter). The output is Base64 (no line breaks) of a random 16-byte IV
 * followed by the cipher text.
 */
public class APIEncryption {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int BLOCK = 16;

    /**
     * The key text is counted in UTF-8 bytes, so a key with multi-byte characters can be cut in
     * the middle of a character at byte 16.
     */
    private static SecretKeySpec keySpec(String key) {
        byte[] k = Arrays.copyOf(key.getBytes(UTF8), BLOCK);
        return new SecretKeySpec(k, "AES");
    }

    public static String encrypt(String plain, String key) {
        if (plain == null || key == null)
            return "";
        try {
            // A fresh random IV on each call makes the same text under the same key encrypt to a
            // different output each time.
            byte[] iv = new byte[BLOCK];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes(UTF8));
            // Example: "hi" pads to one 16-byte block, so out is 32 bytes and the Base64 text is
            // 44 characters.
            byte[] out = new byte[BLOCK + enc.length];
            System.arraycopy(iv, 0, out, 0, BLOCK);
            System.arraycopy(enc, 0, out, BLOCK, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decrypt(String data, String key) {
        if (data == null || key == null)
            return "";
        try {
            // Whitespace is stripped first so that line-wrapped Base64 still decodes.
            byte[] in = Base64.decode(data.replaceAll("\\s", ""), Base64.DEFAULT);
            // Valid input is the IV plus at least one padded block, all in whole blocks: 32 or 48
            // bytes pass, while 16 or 40 bytes are rejected before the cipher is touched.
            if (in.length < 2 * BLOCK || in.length % BLOCK != 0)
                return "";
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, BLOCK));
            byte[] plain = cipher.doFinal(in, BLOCK, in.length - BLOCK);
            return new String(plain, UTF8);
        } catch (Exception e) {
            // A wrong key most often fails the padding check and lands here, and unlike encrypt,
            // nothing is printed.
            return "";
        }
    }
}
