/*
 * Holds one UXT event, an event id plus five string parameters, and writes it into a byte buffer.
 * Serialize first adds the fixed 4-byte id to the size of each parameter from
 * WfUxtEventParam.SerializationSize. If the room between offset and limit is smaller, it throws;
 * otherwise it writes the id as a 32-bit int and then the five parameters in order 1 to 5.
 * Instances come only from Create or Clone, and this class never changes the fields after
 * construction.
 */
package uxt;

import com.bratenor.file.WfFileFormat;

import java.io.IOException;

/**
 * UXT event
 */
public class WfUxtEvent
{
    /**
     * Width of the id written by WfFileFormat.SerializeInt32; SerializationSize must stay in step
     * with that call.
     */
    private static final int EVENT_ID_SIZE_BYTES = 4;

    private TUxtEventId mEventId;
    private WfUxtEventParam mParam1;
    private WfUxtEventParam mParam2;
    private WfUxtEventParam mParam3;
    private WfUxtEventParam mParam4;
    private WfUxtEventParam mParam5;

    //-------------------------------------------------------------------------------
    // Creator
    //-------------------------------------------------------------------------------
    //
    public static WfUxtEvent Create(TUxtEventId id, final WfUxtEventParam param1, final WfUxtEventParam param2,
                                    final WfUxtEventParam param3, final WfUxtEventParam param4, final WfUxtEventParam param5)
    {
        return new WfUxtEvent(id, param1, param2, param3, param4, param5);
    }

    //-------------------------------------------------------------------------------
    /**
     * Construct from event id and list of 5 params (must be only strings)
     *
     * @param id - event id
     * @param param1 - param 1
     * @param param2 - param 2
     * @param param3 - param 3
     * @param param4 - param 4
     * @param param5 - param 5
     */
    //-------------------------------------------------------------------------------
    private WfUxtEvent(TUxtEventId id, final WfUxtEventParam param1, final WfUxtEventParam param2,
                       final WfUxtEventParam param3, final WfUxtEventParam param4, final WfUxtEventParam param5)
    {
        mEventId = id;
        mParam1 = param1;
        mParam2 = param2;
        mParam3 = param3;
        mParam4 = param4;
        mParam5 = param5;
    }

    /**
     * Writes the id, then params 1 to 5, and returns the offset just past the last byte. The
     * caller must check the room first, as Serialize does. A null param is written as an empty
     * string, so the field order never shifts.
     */
    private int SerialializeWithoutCheckingSize (byte [] target, int offset) throws IOException
    {
        offset = WfFileFormat.SerializeInt32(mEventId.FromEnumToInt(), target, offset );
        offset = WfUxtEventParam.SerializeSafe(mParam1, target, offset);
        offset = WfUxtEventParam.SerializeSafe(mParam2, target, offset);
        offset = WfUxtEventParam.SerializeSafe(mParam3, target, offset);
        offset = WfUxtEventParam.SerializeSafe(mParam4, target, offset);
        offset = WfUxtEventParam.SerializeSafe(mParam5, target, offset);

        return offset;
    }

    //-------------------------------------------------------------------------------
    // Clone; returns null for a null source
    //
    public static WfUxtEvent Clone(final WfUxtEvent src)
    {
        // Each parameter is cloned separately, so the copy owns new param objects, while the event
        // id is passed on as is.
        if (src == null)
            return null;
        return Create(src.mEventId, WfUxtEventParam.Clone(src.mParam1), WfUxtEventParam.Clone(src.mParam2),
                      WfUxtEventParam.Clone(src.mParam3), WfUxtEventParam.Clone(src.mParam4), WfUxtEventParam.Clone(src.mParam5));
    }

    //-------------------------------------------------------------------------------
    // Calc serialization size
    //-------------------------------------------------------------------------------
    //
    private int SerializationSize()
    {
        // Example: with all five params null or empty, each adds 2 bytes for its length prefix, so
        // the total is 4 + 5 × 2 = 14 bytes.
        int size = EVENT_ID_SIZE_BYTES;
        size += WfUxtEventParam.SerializationSize(mParam1);
        size += WfUxtEventParam.SerializationSize(mParam2);
        size += WfUxtEventParam.SerializationSize(mParam3);
        size += WfUxtEventParam.SerializationSize(mParam4);
        size += WfUxtEventParam.SerializationSize(mParam5);

        return size;
    }

    //-------------------------------------------------------------------------------
    /**
     * Serialize UXT event
     *
     * @param target - target buffer
     * @param offset - offset in target buffer
     * @param limit - buffer size limit
     *
     * @return new offset after serialization
     */
    //-------------------------------------------------------------------------------
    public int Serialize(byte[] target, int offset, int limit) throws IOException
    {
        // Example: limit 100 and offset 90 give avail 10, so a 14-byte event throws before any
        // byte is written and the buffer is left untouched.
        int avail = limit - offset;
        int need = SerializationSize();
        if (avail < need)
            throw new IOException(getClass().getSimpleName() + ": Serialization buffer is too small");

        offset = SerialializeWithoutCheckingSize(target, offset);

        return offset;
    }
}
