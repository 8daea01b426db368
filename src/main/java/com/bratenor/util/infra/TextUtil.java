/*
 * Static string helpers for Wi-Fi configuration values. For any non-null string,
 * removeDoubleQuotes undoes convertToQuotedString, and equals compares by content.
 */
package com.bratenor.util.infra;

/**
 * Text helpers for Wi-Fi configuration strings.
 */
public class TextUtil
{
    private TextUtil()
    {
    }

    /** "name" for name; null stays null */
    public static String convertToQuotedString(String str)
    {
        if (str == null)
        {
            return null;
        }
        return "\"" + str + "\"";
    }

    /** name for "name"; a string without both quotes is returned as it is; null stays null */
    public static String removeDoubleQuotes(String str)
    {
        // The length check stops a lone quote from being stripped: a string that is only one quote
        // has length 1 and comes back as it is, while two quotes become the empty string.
        if (str != null && str.length() >= 2 && str.startsWith("\"") && str.endsWith("\""))
        {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    /** null-safe equality */
    public static boolean equals(CharSequence a, CharSequence b)
    {
        if (a == b)
        {
            return true;
        }
        // Comparing lengths first skips the toString copies when the values cannot match; equality
        // then works across String, StringBuilder and other CharSequence types.
        if (a == null || b == null || a.length() != b.length())
        {
            return false;
        }
        return a.toString().equals(b.toString());
    }
}
