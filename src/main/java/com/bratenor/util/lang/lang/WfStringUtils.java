/*
 * Static string helpers in the cross-platform naming style: form escaping, null-safe comparison,
 * charset conversion to and from WfByteArray, literal splitting and removal of blank characters.
 */
package com.bratenor.util.lang.lang;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

////////////////////////////////////////////////////////////////
//
// String helpers of the cross-platform code
//
////////////////////////////////////////////////////////////////
public final class WfStringUtils {

    private WfStringUtils() {
    }

    /** "no value": callers test it against null */
    public static String NullString() {
        return null;
    }

    /** application/x-www-form-urlencoded escaping of a form value */
    public static String EscapeUrl(String s) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not reached;
            // spaces become '+', so "a b&c" gives "a+b%26c".
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** null-safe equality */
    public static boolean Equals(final String a, final String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /** the string's bytes in the named charset */
    public static WfByteArray GetBytes(final String str, final String charsetName)
            throws UnsupportedEncodingException {
        // getBytes makes a fresh array, so the wrapper shares it with no other holder.
        return WfByteArray.Wrap(str.getBytes(charsetName));
    }

    /** decodes length bytes from offset in the named charset */
    public static String BytesToString(final byte[] bytes, final int offset, final int length,
                                       final String charsetName) throws UnsupportedEncodingException {
        return new String(bytes, offset, length, charsetName);
    }

    /**
     * Splits at each occurrence of the separator (not a regular expression). Empty parts are
     * kept: Split("a;;b", ";") gives "a", "", "b".
     */
    public static ArrayList<String> Split(final String str, final String separator) {
        ArrayList<String> res = new ArrayList<String>();
        int start = 0;
        int idx;
        // The search resumes after the whole separator, so matches never overlap: Split("aaa",
        // "aa") gives "" and "a". A trailing separator leaves a final empty part, and a string
        // without the separator comes back as one element.
        while ((idx = str.indexOf(separator, start)) >= 0) {
            res.add(str.substring(start, idx));
            start = idx + separator.length();
        }
        res.add(str.substring(start));
        return res;
    }

    /** drops the white space and control characters */
    public static String RemoveSpacesAndControls(final String str) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isISOControl(c) && !Character.isSpaceChar(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
