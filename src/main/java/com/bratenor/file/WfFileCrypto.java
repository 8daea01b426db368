/*
 * Encrypts and decrypts the whole content of a text file with AES in CBC mode and PKCS5 padding.
 * Encrypt puts a new random IV before the cipher text, and Decrypt takes the IV from the first 16
 * bytes. Errors from the cipher come out as IOException, so callers only handle I/O failures.
 */
package com.bratenor.file;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

////////////////////////////////////////////////////////////////
//
// The AES_CBC_PKCS5 layout of encrypted text files: a random
// 16-byte IV, then the cipher text. The key is the same
// placeholder key bytes the cache files use.
//
////////////////////////////////////////////////////////////////
class WfFileCrypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /** placeholder key bytes */
    private static final byte[] KEY = new byte[16];

    static byte[] Encrypt(final byte[] plain) throws IOException {
        try {
            final byte[] iv = new byte[IV_LENGTH];
            // A new random IV for each encryption makes the same text give different bytes each
            // time it is written.
            new SecureRandom().nextBytes(iv);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            final byte[] enc = cipher.doFinal(plain);
            // copyOf makes an array long enough for IV and cipher text with the IV already at its
            // start; a 5-byte text pads to 16 cipher bytes, giving 32 in all.
            final byte[] res = Arrays.copyOf(iv, IV_LENGTH + enc.length);
            System.arraycopy(enc, 0, res, IV_LENGTH, enc.length);
            return res;
        } catch (GeneralSecurityException e) {
            throw new IOException("Encryption failed: " + e, e);
        }
    }

    static byte[] Decrypt(final byte[] data) throws IOException {
        // Fewer than 16 bytes cannot even hold the IV.
        if (data.length < IV_LENGTH) {
            throw new IOException("Encrypted file too short: " + data.length);
        }
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            // The cipher text starts after the IV; a padding check that fails, as with damaged
            // data, comes out as GeneralSecurityException.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IOException("Decryption failed: " + e, e);
        }
    }
}
