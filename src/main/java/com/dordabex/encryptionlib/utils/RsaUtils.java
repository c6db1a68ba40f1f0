package com.dordabex.encryptionlib.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding on X.509 (Base64) public keys. The split forms process data longer than
 * one block in key-sized chunks: 11 bytes less than the modulus when encrypting, the whole
 * modulus when decrypting.
 */
public class RsaUtils {
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Returns null when the text is not a Base64 X.509 RSA public key.
     */
    public static RSAPublicKey createPublicKey(String base64Key) {
        try {
            byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            AsaLog.debug("RsaUtils", "createPublicKey fail " + e);
            return null;
        }
    }

    public static byte[] encrypt(Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * Returns null when the data can't be decrypted with the key.
     */
    public static byte[] decryptByPublicKeySplit(byte[] data, RSAPublicKey key) {
        try {
            return split(Cipher.DECRYPT_MODE, key, data, key.getModulus().bitLength() / 8);
        } catch (Exception e) {
            AsaLog.debug("RsaUtils", "decryptByPublicKeySplit fail " + e);
            return null;
        }
    }

    public static byte[] encryptByPublicKeySplit(RSAPublicKey key, byte[] data) throws Exception {
        return split(Cipher.ENCRYPT_MODE, key, data, key.getModulus().bitLength() / 8 - 11);
    }

    public static byte[] split(int mode, Key key, byte[] data, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
