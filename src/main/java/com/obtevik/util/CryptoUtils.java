/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as uppercase hex. On API level
 * N and later the key is a 256-bit random key kept in SessionManager and reused, and the keyStr
 * argument is not used. On older levels a 128-bit key is derived from keyStr through a seeded
 * SecureRandom. A value must be decrypted on the same branch, and on the newer branch with the
 * same stored key, that encrypted it.
 */
package com.obtevik.util;

import android.os.Build;
import android.security.keystore.KeyProperties;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    private static String cipherAlgorithm = "AES";
    private static String prngAlgorithm = "SHA1PRNG";
    private static String prngProvider = "Crypto";

    // one-time generated AES 256 bit key, persisted through SessionManager
    private static SecretKey secretKey;

    /**
     * Text is turned into bytes with the platform default charset here and back into text the same
     * way in decrypt, so both sides must share that default.
     */
    public static String encrypt(String keyStr, String data) throws Exception {
        String strEncrypted = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SecretKey secretKey = getSecretKey();
            byte[] bytes = data.getBytes();
            Cipher eCipher = Cipher.getInstance(cipherAlgorithm);
            eCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = eCipher.doFinal(bytes);
            strEncrypted = bytesToHex(encryptedBytes);
        } else {
            byte[] enKey = deriveKeyBytes(keyStr.getBytes());
            byte[] bytes = data.getBytes();
            SecretKeySpec key = new SecretKeySpec(enKey, cipherAlgorithm);
            Cipher eCipher = Cipher.getInstance(cipherAlgorithm);
            eCipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedBytes = eCipher.doFinal(bytes);
            strEncrypted = bytesToHex(encryptedBytes);
        }
        return  strEncrypted;
    }

    public static String decrypt(String keyStr, String data) throws Exception {
        String decryptedStr = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SecretKey secretKey = getSecretKey();
            byte[] bytes = hexToBytes(data);
            Cipher dCipher = Cipher.getInstance(cipherAlgorithm);
            dCipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedBytes = dCipher.doFinal(bytes);
            decryptedStr = new String(decryptedBytes);
        } else {
            byte[] enKey = deriveKeyBytes(keyStr.getBytes());
            byte[] bytes = hexToBytes(data);
            SecretKeySpec key = new SecretKeySpec(enKey, cipherAlgorithm);
            Cipher dCipher = Cipher.getInstance(cipherAlgorithm);
            dCipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decryptedBytes = dCipher.doFinal(bytes);
            decryptedStr = new String(decryptedBytes);
        }
        return decryptedStr;
    }

    /**
     * Resolves the key lazily: the static cache first, then SessionManager, then a freshly
     * generated key that is saved to SessionManager so later calls reuse it. Once a new key
     * replaces an absent one, text encrypted under any earlier key cannot be decrypted with it.
     */
    private static SecretKey getSecretKey() throws Exception {
        if (secretKey == null) {
            secretKey = SessionManager.getInstance().getSecretKey();
        }
        if (secretKey == null) {
            // Create new key if needed
            SecureRandom secureRandom = new SecureRandom();
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            keyGenerator.init(256, secureRandom);
            secretKey = keyGenerator.generateKey();
            SessionManager.getInstance().setSecretKey(secretKey);
        }
        return secretKey;
    }

    /**
     * Seeds a SecureRandom from the given bytes and lets KeyGenerator draw 128 bits from it;
     * decrypt recovers the encryption key only if this returns the same bytes for the same keyStr.
     */
    private static byte[] deriveKeyBytes(byte[] seed) throws Exception{
            KeyGenerator kgen = KeyGenerator.getInstance(cipherAlgorithm);
            SecureRandom random = SecureRandom.getInstance(prngAlgorithm, prngProvider);
            random.setSeed(seed);
            kgen.init(128, random);
        return kgen.generateKey().getEncoded();
    }

    public static String encodeHex(String input) {
        return bytesToHex(input.getBytes());
    }


    /****************************************HEXADECIMAL CONVERSION*********************************************/

    private static byte[] hexToBytes(String hexString) {
        // Reads two hex digits per output byte, so "0AFF" gives {0x0A, (byte) 0xFF};
        // Integer.valueOf with radix 16 accepts upper- and lowercase letters, and byteValue wraps
        // 255 to -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    final private static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuffer result = new StringBuffer(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // High nibble, then low nibble: byte -1 (0xFF) shifts to a negative int, and the &
            // 0x0f masks it to 15, so both digits are "F"; without the mask the array index would
            // be negative.
            result.append(hexDigits[(bytes[i] >> 4) & 0x0f]).append(hexDigits[bytes[i] & 0x0f]);
        }
        return result.toString();
    }
}
