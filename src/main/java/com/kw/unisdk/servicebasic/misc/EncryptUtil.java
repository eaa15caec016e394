/*
 * Decrypts bundled data with AES and turns text into an MD5 digest in hex. Decrypt always uses the
 * fixed key and IV held in this class.
 */
package com.kw.unisdk.servicebasic.misc;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    private static final String TAG = EncryptUtil.class.getName();

    /**
     * getBytes uses the platform default charset; each of these strings gives 16 bytes, which is
     * the AES-128 key size and the CBC block size.
     */
    private static final byte[] AesKey = "COM.KW.0000.0000".getBytes();
    private static final byte[] AesIv = "UNISDK.0000.0000".getBytes();

    public static String Decrypt(byte[] bytes) {
        return aesDecrypt(bytes, AesKey, AesIv);
    }

    private static String aesDecrypt(byte[] input, byte[] key, byte[] iv) {
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(input);
            // The plaintext is decoded with the platform default charset. Any failure, such as a
            // wrong key or bad padding, is logged and returns null.
            return new String(result);
        } catch (Exception e)
        {
            Log.d(TAG, "aesDecrypt failed", e);
        }
        return null;
    }


    /**
     * 获取MD5值
     *
     * @param text plain text
     */
    public static String getMD5(String text){
        // Null or empty input returns at once, without hashing.
        if(TextUtils.isEmpty(text))return "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(text.getBytes());

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                int hex = bytes[i] & 0xFF;        // get the low 8 bits
                String str = Integer.toHexString(hex);
                int len = str.length();
                // Pads single-digit bytes so each byte takes two characters: 0x0a becomes "0a",
                // giving a 32-character lowercase hex string.
                if (len == 1) {
                    sb.append('0');
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getMD5", e);
        }
        return "";
    }
}
