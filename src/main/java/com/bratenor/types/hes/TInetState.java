/*
 * Gives each internet-detection outcome a fixed numeric code, 0 to 11, that can be kept as an int
 * or a byte. FromIntToEnum and FromByteToEnum map a code back by linear search and throw
 * WfException for an unknown one. The predicates sort the states: hasInternet picks the three
 * available states, isCaptive the seven captive ones, and isValid everything but INS_UNKNOWN.
 * Because the byte form is stored, changing a code would misread saved values.
 */
package com.bratenor.types.hes;

import com.bratenor.util.lang.xcpt.WfException;

public enum TInetState
{
    INS_UNKNOWN(0),
    INS_INET_AVAILABLE(1),
    INS_INET_UNAVAILABLE_NO_CAPTIVE(2),
    INS_INET_UNAVAILABLE_CAPTIVE(3),
    INS_INET_OLD_NETWORK_ID_CHANGED(4),
    INS_INET_OLD_INTERNET_WAS_CANCELED(5),
    INS_INET_AVAILABLE_CAPTIVE_BY_WEFI(6),
    INS_INET_AVAILABLE_CAPTIVE_BY_USER(7),
    INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED(8),
    INS_INET_UNAVAILABLE_CAPTIVE_BYPASS(9),
    INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED(10),
    INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI(11);

    /**
     * The code is fixed per constant and does not depend on declaration order, so reordering
     * constants keeps every code.
     */
    private int mId;

    public static TInetState FromIntToEnum(int aId) throws WfException
    {
        TInetState[] values = values();

    	for (TInetState e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TInetState: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    /**
     * The byte widens to int with its sign, so a negative byte matches no code and throws; every
     * code from 0 to 11 fits in one byte.
     */
    public static TInetState FromByteToEnum(byte aId) throws WfException
    {
        return FromIntToEnum(aId);
    }

    public byte FromEnumToByte()
    {
        return (byte)mId;
    }

    /**
     * Internet was reached, directly or through a captive portal that was passed.
     */
    public boolean hasInternet()
    {
        return this == INS_INET_AVAILABLE
            || this == INS_INET_AVAILABLE_CAPTIVE_BY_WEFI
            || this == INS_INET_AVAILABLE_CAPTIVE_BY_USER;
    }

    /**
     * The stored byte form of hasInternet(). A byte that decodes to no state has no internet.
     */
    public static boolean hasInternet(byte aId)
    {
        try
        {
            return FromIntToEnum(aId).hasInternet();
        }
        catch (WfException e)
        {
            // For example, byte 12 or -1 decodes to no state and gives false instead of an
            // exception.
            return false;
        }
    }

    /**
     * A known state: INS_UNKNOWN is the state recorded when detection gave nothing, which the
     * inet-state history skips and the behaviour rows get corrected from later.
     */
    public boolean isValid()
    {
        return this != INS_UNKNOWN;
    }

    /**
     * Overlaps hasInternet: INS_INET_AVAILABLE_CAPTIVE_BY_WEFI and
     * INS_INET_AVAILABLE_CAPTIVE_BY_USER are both captive and connected, while
     * INS_INET_UNAVAILABLE_NO_CAPTIVE is neither.
     */
    public boolean isCaptive()
    {
        switch (this)
        {
        case INS_INET_UNAVAILABLE_CAPTIVE:
        case INS_INET_AVAILABLE_CAPTIVE_BY_WEFI:
        case INS_INET_AVAILABLE_CAPTIVE_BY_USER:
        case INS_INET_UNAVAILABLE_CAPTIVE_WEFI_FAILED:
        case INS_INET_UNAVAILABLE_CAPTIVE_BYPASS:
        case INS_INET_UNAVAILABLE_CAPTIVE_USER_BYPASS_WEFI_FAILED:
        case INS_INET_UNAVAILABLE_CAPTIVE_BY_WEFI:
            return true;
        default:
            return false;
        }
    }

    private TInetState(int aId)
    {
        mId = aId;
    }
}
