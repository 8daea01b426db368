/*
 * Wraps a single string value for a UXT event, and measures and writes it as a 16-bit length
 * followed by its UTF-8 bytes. Longs and Ssid values become strings at creation. A null Ssid, a
 * null string and a null param are all treated as the empty string when sizing and writing, so an
 * absent value still takes 2 bytes. SerializationSize and SerializeSafe both count through
 * GetBytesLength, so the size reported matches the length prefix that is written.
 */
package uxt;

import com.bratenor.file.WfFileFormat;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.types.Ssid;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

//-------------------------------------------------------------------------------
/**
 * UXT event param
 */
//-------------------------------------------------------------------------------
public class WfUxtEventParam
{
    private static final String module = "UXT";
    /**
     * Size of the length prefix written by SerializeInt16.
     */
    private static final int SHORT_BYTES = 2;

    private String mStr;

    //-------------------------------------------------------------------------------
    // Creators
    //-------------------------------------------------------------------------------
    //
    public static WfUxtEventParam CreateFromString(final String str)
    {
        return new WfUxtEventParam(str);
    }

    public static WfUxtEventParam CreateFromLong(long val)
    {
        return CreateFromString(Long.toString(val));
    }

    public static WfUxtEventParam CreateFromSsid(final Ssid ssid)
    {
        String str = (ssid != null) ? ssid.toString() : "";

        return CreateFromString(str);
    }

    //-------------------------------------------------------------------------------
    /**
     * Construct from string
     *
     * @param str - source string
     */
    //-------------------------------------------------------------------------------
    //
    private WfUxtEventParam(final String str)
    {
        mStr = str;
    }

    //-------------------------------------------------------------------------------
    /**
     * Serialize one param without checking the buffer size
     *
     * @param param - param to serialize
     * @param target - target buffer
     * @param offset - offset in target buffer
     *
     * @return new offset after serialization
     */
    //-------------------------------------------------------------------------------
    public static int SerializeSafe(final WfUxtEventParam param, byte [] target, int offset) throws IOException
    {
        // Nothing here checks the room left in target; WfUxtEvent.Serialize checks the size of the
        // whole event before any param is written.
        String str = (param != null) ? param.mStr : null;
        if (str == null)
            str = "";

        // Example: for "abc" GetBytesLength returns 3, so 3 is written as the 16-bit prefix and
        // SerializationSize reports 2 + 3 = 5.
        int bytes = GetBytesLength(str);
        short bytes16 = (short) bytes;
        offset = WfFileFormat.SerializeInt16(bytes16, target, offset);
        offset = WfFileFormat.SerializeUTF8(str, target, offset, 510);

        return offset;
    }

    //-------------------------------------------------------------------------------
    // Clone; returns null for a null source
    //-------------------------------------------------------------------------------
    //
    public static WfUxtEventParam Clone(final WfUxtEventParam src)
    {
        // A source holding a null string gives a copy holding a null string; the String itself is
        // shared, which Java's immutable strings allow.
        if (src == null)
            return null;
        return WfUxtEventParam.CreateFromString(src.mStr);
    }

    //-------------------------------------------------------------------------------
    // Serialization size
    //-------------------------------------------------------------------------------
    //
    public static int SerializationSize(final WfUxtEventParam param)
    {
        String str = (param != null) ? param.mStr : null;
        if (str == null)
            str = "";
        return SHORT_BYTES + GetBytesLength(str);
    }

    private static int GetBytesLength(final String str)
    {
        WfByteArray bytes = null;
        if (str != null)
        {
            try
            {
                // Length is counted in UTF-8 bytes, not characters, so "é" counts as 2. If the
                // encoding is rejected, the exception is swallowed and the length reported is 0.
                bytes = WfStringUtils.GetBytes(str, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
            }
        }

        int len = (bytes != null) ? bytes.GetLength() : 0;

        return len;
    }
}
