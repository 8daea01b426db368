/*
 * Thin wrappers over java.util.Base64 that convert between text and Base64 through a named
 * charset.
 */
package com.bratenor.base;

import java.io.UnsupportedEncodingException;

/**
 * Base64 (RFC 4648, standard alphabet) of text data.
 */
public class Base64
{
    private Base64()
    {
    }

    /** the text whose bytes, in the named charset, the Base64 string holds */
    public static String decode(String base64, String charsetName) throws UnsupportedEncodingException
    {
        // The MIME decoder ignores line breaks and other characters outside the alphabet, so
        // wrapped input still decodes.
        return new String(java.util.Base64.getMimeDecoder().decode(base64), charsetName);
    }

    /** the Base64 of the text's bytes in the named charset */
    public static String encode(String text, String charsetName) throws UnsupportedEncodingException
    {
        // The basic encoder writes a single line with no breaks and adds = padding.
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(charsetName));
    }
}
