/*
 * Static helpers that convert strings between plain text, URL form encoding and HTML character
 * entities. UrlDecode turns '+' into a space and each %XX into one char. UrlEncode first runs
 * DecodeHtmlSpecialCharacters, so entities such as &#39; are encoded as the characters they stand
 * for, then percent-encodes the UTF-8 bytes. DecodeHtmlSpecialCharacters uses a lazily built table
 * for named entities and CharacterFromHtmlSymbolEntityNumber for numeric ones.
 */
package dtct;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;

import java.util.Map;

public class WfHtmlUtil
{
    //-----------------------------
    private static final String module = "SvcDtct";
    /**
     * Upper-case hex digits indexed by nibble value, so UrlEncode writes %2F rather than %2f.
     */
    private static final String mHex = "0123456789ABCDEF";
    /**
     * Maps a named entity to its character; CreateSpecialCharactersMap fills it once, on first
     * use, and later calls reuse it.
     */
    private static Map<String, String> mSpecialCharacters;

    //-----------------------------
    public static String UrlDecode(final String aUrl)
    {
        if (aUrl == null)
            return WfStringUtils.NullString();

        String res = "";
        char c, v0;
        StringBuilder sb = new StringBuilder(res);
        int len = aUrl.length();

        // Example: "a%2Fb+c" gives "a/b c": '+' becomes a space, and "%2F" is read as hex 2F,
        // which is 47, or '/'.
        for (int i = 0; i < len; i++) {
            c = aUrl.charAt(i);
            switch (c) {
                case '+':
                    sb.append(' ');
                    break;

                case '%':
                    // The two chars after '%' are parsed as hex and then skipped with i += 2, so
                    // each %XX yields exactly one char.
                    v0 = (char) HexToInt(aUrl.substring(i + 1, i + 3));
                    sb.append(v0);
                    i += 2;
                    break;

                default:
                    sb.append(c);
                    break;
            }
        }

        res = sb.toString();

        return res;
    }

    /**
     * Reads hex digits of either case from the left and stops at the first other char, returning
     * the value so far; "2f" gives 2*16+15 = 47, and "g1" gives 0.
     */
    private static int HexToInt(final String aStr) {
        if (aStr == null)
            return 0;

        int res = 0;
        int v = 0;
        String str = aStr.toLowerCase();
        int length = str.length();
        char c;
        for (int i = 0; i < length; i++) {
            c = str.charAt(i);

            if (c >= '0' && c <= '9') {
                v = c - 48;
            } else if (c >= 'a' && c <= 102) {
                v = 10 + c - 'a';
            } else {
                break;
            }

            res *= 16;
            res += v;
        }

        return res;
    }

    /**
     * Letters, digits and . - _ ~ are kept, a space becomes '+', and every other UTF-8 byte
     * becomes %XX.
     */
    public static String UrlEncode(final String aUrl)
    {
        if (aUrl == null)
            return WfStringUtils.NullString();

        String res = WfStringUtils.NullString();
        StringBuilder builder = new StringBuilder("");

        int j, length, c;
        byte byteData[];

        // first decode Html special characters if they exist, for example: &#39; 
        String decodedStr = WfHtmlUtil.DecodeHtmlSpecialCharacters(aUrl);
        WfByteArray byteArr = null;
        // If the UTF-8 conversion throws, the exception is dropped, byteArr stays null and the
        // method returns WfStringUtils.NullString().
        try {
            byteArr = WfStringUtils.GetBytes(decodedStr, "UTF8");
        } catch (Exception e) {
        }

        if (byteArr != null) {
            byteData = byteArr.GetArray();
            length = byteArr.GetLength();

            for (j = 0; j < length; j++) {
                c = byteData[j];
                if (c >= 'a' && c <= 'z') {
                    builder.append((char) c);
                } else if (c >= 'A' && c <= 'Z') {
                    builder.append((char) c);
                } else if (c >= '0' && c <= '9') {
                    builder.append((char) c);
                } else if (c == '.' || c == '-' || c == '_' || c == '~') {
                    builder.append((char) c);
                } else if (c == ' ') {
                    builder.append('+');
                } else {
                    builder.append('%');
                    // Bytes are signed, so non-ASCII bytes are negative; masking with 15 after the
                    // shift still gives the right nibble: -61 gives "%C3", and '/' (47) gives 47
                    // >> 4 = 2 and 47 & 15 = 15, "%2F".
                    builder.append(mHex.charAt(c >> 4 & 15));
                    builder.append(mHex.charAt(c & 15));
                }
            }
            res = builder.toString();
        }
        return res;
    }


    /**
     * Expects the full entity, including "&#" and the trailing ';'. "&#39;" parses "39" in base
     * 10, and "&#x41;" parses "41" in base 16, giving 'A'.
     */
    private static String CharacterFromHtmlSymbolEntityNumber(final String aHtmlSymbolEntityNumber) {
        if (aHtmlSymbolEntityNumber == null)
            return WfStringUtils.NullString();

        int radix = 10;
        // Strips the leading "&#" and the trailing ';', so "&#x2F;" leaves "x2F".
        String num = aHtmlSymbolEntityNumber.substring(2, aHtmlSymbolEntityNumber.length() - 1); // aHtmlSymbolEntityNumber looks like this: &#39;

        // A leading 'x' or 'X' switches to base 16 and is removed before parsing.
        if (num.charAt(0) == 'x' || num.charAt(0) == 'X') {
            radix = 16;
            num = num.substring(1);
        }

        int codePoint = Integer.parseInt(num, radix);

        // Ignore surrogate pairs for now
        if ((codePoint >= 0 && codePoint <= 0xD7FF) || (codePoint >= 0xE000 && codePoint <= 0xFFFF)) {
            // Reached only for code points 0..D7FF or E000..FFFF, each of which fits in one char;
            // 39 gives '\''.
            int[] codePointArray = new int[1];
            codePointArray[0] = codePoint;
            return new String(codePointArray, 0, 1);
        } else {
            // Values in D800..DFFF or above FFFF end here and fall through to return
            // WfStringUtils.NullString().
            WfLog.Warn(module, new StringBuilder("CharacterFromHtmlSymbolEntityNumber: Surrogate pair not supported yet."));
        }

        return WfStringUtils.NullString();
    }

    /**
     * Entities whose name is made of lower-case letters, e.g. "&lt;", and numeric ones, e.g.
     * "&#39;", are recognised. An '&' followed by anything else is left as it is.
     */
    public static String DecodeHtmlSpecialCharacters(final String aHtml) {
        if (aHtml == null)
            return WfStringUtils.NullString();

        CreateSpecialCharactersMap();
        StringBuilder builder = new StringBuilder(aHtml);

        int openBracket = 0, space = 0, len = 0;
        char c = '&';
        String spChar, decoded;

        // After the ampersand, skip lower-case letters (or '#' and digits); an entity ends with ';'.
        // After collecting the entity, decode it and put it in the builder.
        // Decoding stops at the first entity that can't be decoded.

        while (true) {
            // Each pass resumes at openBracket: after a replacement, that is where the decoded
            // text starts; after an '&' with no ';', it is the char that ended the scan.
            openBracket = builder.indexOf("&", openBracket);
            if (openBracket == -1) break;

            // space moves past lower-case letters or, when '#' follows the '&', past the '#', hex
            // digits and 'X'; lower-case hex digits and 'x' already pass as lower-case.
            space = openBracket + 1;
            len = builder.length();
            while (space < len) {
                c = builder.charAt(space);
                // a numeric entity: '#' then its (hex) digits, "&#39;" or "&#x2F;"
                boolean numeric = builder.charAt(openBracket + 1) == '#' && (space == openBracket + 1 || Character.digit(c, 16) >= 0 || c == 'X');
                if (!Character.isLowerCase(c) && !numeric)
                    break;
                space++;
            }

            // When the run of entity chars reaches the end of the text, no ';' exists, and
            // decoding of the whole string stops.
            if (space == len) // reached the end of the string, get out.
                break;

            // Any other stopping char means this '&' starts no entity, so scanning resumes at that
            // char; in "a & b" it resumes at the space.
            if (c != ';') { // No closing ';', don't decode anything there..
                openBracket = space;
                continue;
            }

            // Trace of "x&lt;y": openBracket is 1, the scan stops at ';' in position 4, space
            // becomes 5 and spChar is "&lt;", which is replaced by "<" to give "x<y".
            spChar = builder.substring(openBracket, ++space); // ';' found, include it in the entity
            decoded = WfStringUtils.NullString();
            // A '#' as the second char selects numeric decoding; a name missing from the table,
            // such as "&nbsp;", gives null.
            if (spChar.charAt(1) == '#') {
                decoded = CharacterFromHtmlSymbolEntityNumber(spChar);
            } else {
                decoded = mSpecialCharacters.get(spChar);
            }

            if (decoded != null) {
                builder.replace(openBracket, space, decoded);
            } else {
                WfLog.Warn(module, new StringBuilder("DecodeHtmlSpecialCharacters: not decoding for ").append(spChar));
                // An entity that can't be decoded ends the loop, so it and everything after it
                // stay as they are.
                break;
            }
        } // while(true)

        String res = builder.toString();
        return res;
    }

    private static void CreateSpecialCharactersMap() {
        if (mSpecialCharacters != null)
            return;

        mSpecialCharacters = BaseUtilExt.createMap();
        mSpecialCharacters.put("&gt;", ">");
        mSpecialCharacters.put("&lt;", "<");
        mSpecialCharacters.put("&quot;", "\"");
        mSpecialCharacters.put("&apos;", "'"); //  Not supported by all browsers
        mSpecialCharacters.put("&amp;", "&");

    }


}
