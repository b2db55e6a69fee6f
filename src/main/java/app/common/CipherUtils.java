/*
 * Wraps AES in CBC mode with PKCS5 padding, exchanging ciphertext as Base64 with no line breaks
 * and text as UTF-8. The default-key methods use one 16-byte constant as both key and IV, while
 * decryptWithKey takes both from the caller. buildAccessCheck encrypts a small JSON of the random
 * value and request path with the default key to produce the access-check header. No method
 * throws. On failure, the encrypt and decrypt methods return their input and buildAccessCheck
 * returns an empty string.
 */
package app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通用加解密工具类
 */
public class CipherUtils {

    // 默认的16位密钥
    private static final String DEFAULT_KEY = "12345678ABCDEFGH";

    /**
     * 使用默认key解密
     */
    public static String decryptDefault(String encryptedData) {
        try {
            // A new Cipher is created on every call, so the static methods share no cipher state
            // and can be called from any thread.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(
                DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec iv = new IvParameterSpec(
                DEFAULT_KEY.getBytes(StandardCharsets.UTF_8));

            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // Invalid Base64 throws in Base64.decode, and a wrong key or bad padding throws in
            // doFinal. Both cases reach the catch below.
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning the ciphertext itself rather than null lets the test screen display the
            // input when decryption fails.
            return encryptedData;
        }
    }

    /**
     * 使用指定key和iv解密
     *
     * @param encryptedData 加密数据
     * @param key 密钥
     * @param ivString IV字符串
     * @return 解密结果
     */
    public static String decryptWithKey(String encryptedData, String key, String ivString) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must be 16, 24 or 32 UTF-8 bytes and the IV exactly 16. Otherwise init
            // throws, and the caller gets encryptedData back.
            SecretKeySpec secretKey = new SecretKeySpec(
                key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec iv = new IvParameterSpec(
                ivString.getBytes(StandardCharsets.UTF_8));

            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            com.bumptech.glide.LogUtils.warn("CipherUtils",
                "使用key=" + key + ", iv=" + ivString + "解密失败: " + e.getMessage());
            return encryptedData;
        }
    }

    /**
     * 加密文本
     */
    public static String encryptDefault(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(
                DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec iv = new IvParameterSpec(
                DEFAULT_KEY.getBytes(StandardCharsets.UTF_8));

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encryptedBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return plainText;
        }
    }

    /**
     * API请求加密
     *
     * @param random 随机数（用于加密）
     * @param urlPath API的路径
     * @return 加密后的字符串（用于API请求头access-check）
     */
    public static String buildAccessCheck(String random, String urlPath) {
        try {
            // 构建明文JSON
            String plainText = "{\"random\":\"" + random + "\",\"url\":\"" + urlPath + "\"}";

            // 使用默认key加密
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            javax.crypto.spec.SecretKeySpec secretKey = new javax.crypto.spec.SecretKeySpec(
                DEFAULT_KEY.getBytes("UTF-8"), "AES");
            IvParameterSpec iv = new IvParameterSpec(
                DEFAULT_KEY.getBytes("UTF-8"));

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // PKCS5 padding always rounds up to whole 16-byte blocks. For example, a 60-byte
            // plaintext becomes 64 bytes of ciphertext and then 88 Base64 characters.
            byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
            String encrypted = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            com.bumptech.glide.LogUtils.debug("CipherUtils", "access-check明文: " + plainText);
            com.bumptech.glide.LogUtils.debug("CipherUtils", "access-check密文: " + encrypted);

            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
