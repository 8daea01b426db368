/*
 * Drives the EncFactory's AES and SHA-256 wrappers directly, without Android. The AES test
 * encrypts with a key sliced from a longer array, decrypts into caller buffers of several sizes,
 * checks that a wrong key, cut input, bad transformations and a short key raise exceptions, and
 * shows that encrypting without an IV hides a random first block. The digest test checks hex
 * output through WfSha256Converter, which needs the factory set globally first, and that Reset
 * discards earlier updates.
 */
package com.bratenor.cross.factories.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfMessageDigestItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.enc.WfSha256Converter;
import com.bratenor.util.lang.xcpt.WfException;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.IllegalBlockSizeException;

/** AES and SHA-256 as the cache readers, the device-tag encryption and the ID hashes use them. */
public class CipherTest {

    private final EncFactory enc = new EncFactory();

    @Test
    public void aesCbcRoundTripsIntoBuffersOfTheCallersSize() throws Exception {
        // Only the first 16 bytes become the key, so the extra tail checks that the offset and
        // length are honoured rather than the whole array.
        byte[] keyBytes = "0123456789abcdef-extra".getBytes(StandardCharsets.US_ASCII);
        WfSecretKeySpecItf key = enc.CreateSecretKeySpec(keyBytes, 0, 16, "AES");
        assertEquals(16, key.GetEncodedLength());
        // The IV lives in the second half of a 32-byte array and is copied out for each Init, so
        // every run starts from the same IV.
        byte[] iv = new byte[32];
        Arrays.fill(iv, 16, 32, (byte) 7);
        byte[] plain = "twenty bytes of text".getBytes(StandardCharsets.US_ASCII);

        WfCipherItf c = enc.CreateCipher("AES/CBC/PKCS5Padding");
        c.Init(TCipherMode.CRM_ENCRYPT, key, Arrays.copyOfRange(iv, 16, 32), 16);
        byte[] cipherText = c.DoFinal(plain);
        // Twenty bytes pad up to two 16-byte blocks under PKCS5, giving 32 bytes of cipher text.
        assertEquals(32, cipherText.length);

        // decrypted into a buffer of exactly the plain size, and into a larger one at an offset
        c.Init(TCipherMode.CRM_DECRYPT, key, Arrays.copyOfRange(iv, 16, 32), 16);
        byte[] out = new byte[plain.length];
        // The return value is the count of plain bytes written, 20, once the 12 padding bytes of
        // the last block are stripped.
        assertEquals(plain.length, c.DoFinal(cipherText, 0, cipherText.length, out, 0, out.length));
        assertArrayEquals(plain, out);
        c.Init(TCipherMode.CRM_DECRYPT, key, Arrays.copyOfRange(iv, 16, 32), 16);
        byte[] big = new byte[60];
        // The output starts at offset 5 with room for 55 bytes, and the plain text is read back
        // from that offset.
        assertEquals(plain.length, c.DoFinal(cipherText, 0, cipherText.length, big, 5, 55));
        assertArrayEquals(plain, Arrays.copyOfRange(big, 5, 5 + plain.length));
        c.Init(TCipherMode.CRM_DECRYPT, key, Arrays.copyOfRange(iv, 16, 32), 16);
        try {
            // Ten bytes of room is less than the 20-byte result, so the wrapper must throw
            // WfException rather than write past the given length.
            c.DoFinal(cipherText, 0, cipherText.length, new byte[10], 0, 10);
            fail("wrote past the caller's room");
        } catch (WfException expected) {
        }

        // a wrong key, or cut cipher text, fails instead of giving garbage
        c.Init(TCipherMode.CRM_DECRYPT, enc.CreateSecretKeySpec(new byte[16], 0, 16, "AES"), Arrays.copyOfRange(iv, 16, 32), 16);
        try {
            c.DoFinal(cipherText);
            fail("decrypted with the wrong key");
        } catch (IllegalBlockSizeException expected) {
        }
        c.Init(TCipherMode.CRM_DECRYPT, key, Arrays.copyOfRange(iv, 16, 32), 16);
        try {
            // Twenty bytes is not a multiple of the 16-byte block, so the cut cipher text cannot
            // be decrypted.
            c.DoFinal(cipherText, 0, 20, new byte[32], 0, 32);
            fail("decrypted a cut block");
        } catch (WfException expected) {
        }

        // no IV: the cipher picks one, so a random first block carries the text (the device tag)
        c.Init(TCipherMode.CRM_ENCRYPT, key, null, 0);
        // Sixteen leading zero bytes make room for a first block the receiver throws away.
        byte[] prefixed = new byte[16 + plain.length];
        System.arraycopy(plain, 0, prefixed, 16, plain.length);
        byte[] sent = c.DoFinal(prefixed);
        // In CBC only the first decrypted block depends on the IV, so bytes from 16 on come out
        // right whatever IV the sender chose.
        c.Init(TCipherMode.CRM_DECRYPT, key, new byte[16], 16);
        assertArrayEquals(plain, Arrays.copyOfRange(c.DoFinal(sent), 16, 16 + plain.length));
        c.Init(TCipherMode.CRM_ENCRYPT, key, null, 0);
        // A second encryption of the same input differs, showing a new IV is chosen on each Init
        // without one.
        assertFalse(Arrays.equals(sent, c.DoFinal(prefixed)));

        // An unknown mode and an unknown algorithm must both surface as WfException when the
        // cipher is created.
        for (String bad : new String[] {"AES/XYZ/NoPadding", "NoSuchCipher"}) {
            try {
                enc.CreateCipher(bad);
                fail(bad);
            } catch (WfException expected) {
            }
        }
        try {
            // Fifteen bytes is not a valid AES key length, so Init must fail.
            c.Init(TCipherMode.CRM_ENCRYPT, enc.CreateSecretKeySpec(keyBytes, 0, 15, "AES"), null, 0);
            fail("a 15-byte AES key");
        } catch (WfException expected) {
        }
    }

    @Test
    public void sha256OfIdsInHex() throws Exception {
        // Sets the global factory that the static WfSha256Converter calls below rely on.
        WfEncGlobals.SetFactory(enc);
        // The expected strings are the SHA-256 digests of "abc" and of the empty input in
        // lower-case hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", WfSha256Converter.DigestToHex("abc"));
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", WfSha256Converter.DigestToHex(""));
        WfMessageDigestItf md = enc.CreateMessageDigest("SHA-256");
        byte[] x = "xabcx".getBytes(StandardCharsets.US_ASCII);
        // The three bytes "xab" are fed and then discarded by Reset, so the digest covers only
        // "abc" from offset 1 and starts with the same byte as the "abc" digest, 0xba.
        md.Update(x, 0, 3);
        md.Reset();
        md.Update(x, 1, 3);
        assertEquals((byte) 0xba, md.Digest()[0]);
        try {
            // An unknown digest name fails with WfException rather than returning null.
            enc.CreateMessageDigest("SHA-999");
            fail("an unknown digest");
        } catch (WfException expected) {
        }
    }
}
