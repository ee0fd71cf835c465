/*
 * Wraps AES in CBC mode with PKCS5 padding: the constructors hash a text key and optional IV text
 * into byte material of the right length, encrypt and decrypt convert between UTF-8 text and
 * Base64, and the static helpers build instances from fixed key strings, with decryptWithFallback
 * retrying through decryptLegacy when the first key fails. Failures inside an instance are
 * rethrown as RuntimeException carrying only the original message.
 */
package com.melnodex.child.story.base.util;

import android.util.Base64;

import base.core.lib.util.StringUtils;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用AES加密，使用专门的密钥。使用CBC模式和PKCS5Padding填充
 */
public class AesCipher {
    private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final static String ALGORITHM = "AES";
    /**
     * Used when no IV text is given; 16 bytes to match the AES block size.
     */
    private final static IvParameterSpec DEFAULT_IV = new IvParameterSpec(
            new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

    private Key key;
    private IvParameterSpec iv;
    private Cipher cipher;

    public AesCipher(String keyText) {
        this(keyText, 128);
    }

    public AesCipher(String keyText, int keyLength) {
        this(keyText, keyLength, null);
    }

    /**
     * 构造函数
     */
    public AesCipher(String keyText, int keyLength, String ivText) {
        // 可支持128和256的AES加密
        // 用MD5和SHA-256扩展用户指定的密钥以满足AES算法要求
        if (keyLength == 256) {
            // SHA-256 yields 32 bytes for AES-256; any other keyLength, not only 128, takes the
            // MD5 branch, whose 16 bytes give AES-128.
            key = new SecretKeySpec(hashText("SHA-256", keyText), ALGORITHM);
        } else {
            key = new SecretKeySpec(hashText("MD5", keyText), ALGORITHM);
        }

        if (ivText != null) {
            // MD5 always yields 16 bytes, the IV length CBC needs, whatever the length of ivText.
            iv = new IvParameterSpec(hashText("MD5", ivText));
        } else {
            iv = DEFAULT_IV;
        }

        // Only the Cipher object is created here; its mode, key and IV are set on each encrypt or
        // decrypt call.
        initCipher();
    }

    /**
     * 使用默认的密码和长度，先尝试解密，如果失败则尝试用老的密钥解密
     */
    public static String decryptWithFallback(String encryptedData) {
        // Null or empty input returns null without trying either key.
        if (StringUtils.isEmpty(encryptedData)) {
            return null;
        }
        String result = null;
        try {
            AesCipher cipher = new AesCipher("YOUR_AES_KEY", 128, "YOUR_AES_IV");
            result = cipher.decrypt(encryptedData);
        } catch (Exception e) {
            // Any failure of the first key, such as bad Base64 or wrong padding, falls through to
            // the legacy key, which returns null on its own failure, so non-empty input gets a
            // result or null rather than an exception.
            result = decryptLegacy(encryptedData);
        }
        return result;
    }

    /**
     * 使用默认的密码和长度
     */
    public static String encryptWithDefaultKeys(String clearText) {
        AesCipher cipher = new AesCipher("YOUR_AES_KEY", 128, "YOUR_AES_IV");
        String result = cipher.encrypt(clearText);
        return result;
    }

    private static byte[] hashText(String algorithm, String text) {
        try {
            byte[] temp = text.getBytes("UTF-8");
            return digestBytes(algorithm, temp);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] digestBytes(String algorithm, byte[] textBytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(textBytes);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void initCipher() {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 用旧密钥解密"<script"之前的部分
     */
    public static String decryptLegacy(String encryptedData) {
        String result = null;
        if (encryptedData != null) {
            try {
                int posScript = encryptedData.indexOf("<script");
                // Requires "<script" at a position above 0; if it is missing (-1) or starts the
                // string, result stays null. For "abc<script>..." only "abc" is decrypted.
                if (posScript > 0) {
                    String jiami = encryptedData.substring(0, posScript);
                    AesCipher cipher2 = new AesCipher("YOUR_LEGACY_KEY", 128, "YOUR_LEGACY_IV");
                    result = cipher2.decrypt(jiami);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public String decrypt(String encryptedData) {
        try {
            byte[] temp = Base64.decode(encryptedData, Base64.DEFAULT);
            return decryptBytes(temp);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decryptBytes(byte[] encryptedBytes) {
        try {
            // Initialising before each call resets the cipher, so encrypt and decrypt can
            // alternate on one instance with the same IV.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] temp = cipher.doFinal(encryptedBytes);
            return new String(temp, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String clearText) {
        try {
            byte[] temp = clearText.getBytes("UTF-8");
            return encryptBytes(temp);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encryptBytes(byte[] clearData) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] temp = cipher.doFinal(clearData);
            // Base64.DEFAULT inserts line breaks into long output and ends with a newline; the
            // DEFAULT decoding in decrypt accepts them.
            return new String(Base64.encode(temp, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
