/*
 * Type codes 0 to 8 for stored items, returned by GetStorageItemType implementations. Unlike the
 * other code enums here, fromIntToEnum never throws: any unlisted code, such as 9 or -1, maps to
 * SIT_UNKNOWN.
 */
package com.bratenor.behave;

public enum   TStorageItemType
{
    SIT_UNKNOWN(0),
    SIT_WIFI_MEASUREMENT(1),
    SIT_EVENT(2),
    SIT_CELL_MEASUREMENT(3),
    SIT_WIMAX_MEASUREMENT(4),
    SIT_NO_CONN_MEASUREMENT(5),
    SIT_NO_RUNNING_MEASUREMENT(6),
    SIT_DEVICE_TAG(7),
    SIT_INCOMPLETE_MEASUREMENTS(8);

    private final int value;

    private TStorageItemType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static TStorageItemType fromIntToEnum(int val)
    {
        for(TStorageItemType m:TStorageItemType.values())
        {
            if(m.value == val)
            {
                return m;
            }
        }
        return TStorageItemType.SIT_UNKNOWN;
    }
}
