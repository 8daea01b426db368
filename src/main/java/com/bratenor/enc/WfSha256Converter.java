/*
 * Hashes a string with SHA-256 through the globally set factory and writes the 32-byte digest out
 * as hex.
 */
package com.bratenor.enc;

import com.bratenor.util.lang.xcpt.WfException;

import java.nio.charset.StandardCharsets;

////////////////////////////////////////////////////////////////
//
// SHA-256 of a string, in hex
//
////////////////////////////////////////////////////////////////
public class WfSha256Converter {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** the SHA-256 of the string's UTF-8 bytes, as 64 lower-case hex digits */
    public static String DigestToHex(final String str) throws WfException {
        // Throws NullPointerException when no factory was set in WfEncGlobals.
        final WfMessageDigestItf md = WfEncGlobals.GetFactory().CreateMessageDigest("SHA-256");
        final byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        md.Update(bytes, 0, bytes.length);
        final byte[] digest = md.Digest();
        final char[] res = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Java bytes are signed, so the mask matters: byte 0xA7 is -89, -89 >> 4 is -6, and -6
            // & 0xf is 10, giving 'a'; then 0xA7 & 0xf gives '7'.
            res[2 * i] = HEX[(digest[i] >> 4) & 0xf];
            res[2 * i + 1] = HEX[digest[i] & 0xf];
        }
        return new String(res);
    }
}
