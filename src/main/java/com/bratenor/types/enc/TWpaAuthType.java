/*
 * Gives each EAP method a fixed integer code from 0 to 12 for storage and a spelling for the web
 * form. FromIntToEnum maps a stored code back and throws WfException on codes outside the list.
 * FromEnumToInt is its inverse.
 */
package com.bratenor.types.enc;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * WPA2-Enterprise authentication methods. Codes 0 and 1 are the two the legacy slot of the OPN
 * cache file knows (WfOpnRecord.BackwardCompatibilityWpaAuthType).
 */
public enum TWpaAuthType
{
    WAT_DONT_CONNECT(0),
    WAT_PEAPv0_EAP_MSCHAPv2(1),
    WAT_EAP_TTLS(2),
    WAT_EAP_SIM(3),
    WAT_EAP_AKA(4),
    WAT_EAP_PEAPv0(5),
    WAT_EAP_PEAPv0_GTC(6),
    WAT_EAP_PEAPv0_MSCHAP(7),
    WAT_EAP_PEAPv0_PAP(8),
    WAT_EAP_TTLS_GTC(9),
    WAT_EAP_TTLS_MSCHAP(10),
    WAT_EAP_TTLS_MSCHAPv2(11),
    WAT_EAP_TTLS_PAP(12);

    private int mId;

    /**
     * Linear search over the 13 constants; e.g. 11 gives WAT_EAP_TTLS_MSCHAPv2, and 13 or -1
     * throws WfException.
     */
    public static TWpaAuthType FromIntToEnum(int aId) throws WfException
    {
        TWpaAuthType[] values = values();

    	for (TWpaAuthType e: values){
			if (e.mId == aId)
			{
				return e;
			}
	    }
	    throw new WfException("Illegal TWpaAuthType: " + aId);
    }

    public int FromEnumToInt()
    {
        return mId;
    }

    /**
     * The method's name as the operator's web form spells it.
     */
    public String FromEnumToWebString()
    {
        switch (this)
        {
        case WAT_DONT_CONNECT:          return "Do not connect";
        case WAT_PEAPv0_EAP_MSCHAPv2:   return "PEAPv0/EAP-MSCHAPv2";
        case WAT_EAP_TTLS:              return "EAP-TTLS";
        case WAT_EAP_SIM:               return "EAP-SIM";
        case WAT_EAP_AKA:               return "EAP-AKA";
        case WAT_EAP_PEAPv0:            return "EAP-PEAPv0";
        case WAT_EAP_PEAPv0_GTC:        return "EAP-PEAPv0/GTC";
        case WAT_EAP_PEAPv0_MSCHAP:     return "EAP-PEAPv0/MSCHAP";
        case WAT_EAP_PEAPv0_PAP:        return "EAP-PEAPv0/PAP";
        case WAT_EAP_TTLS_GTC:          return "EAP-TTLS/GTC";
        case WAT_EAP_TTLS_MSCHAP:       return "EAP-TTLS/MSCHAP";
        case WAT_EAP_TTLS_MSCHAPv2:     return "EAP-TTLS/MSCHAPv2";
        case WAT_EAP_TTLS_PAP:          return "EAP-TTLS/PAP";
        }
        // Reached only by a constant that has no case above. Java requires a return after a switch
        // without a default even when every case returns.
        return name();
    }

    private TWpaAuthType(int aId)
    {
        mId = aId;
    }
}
