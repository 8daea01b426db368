/*
 * Turns a canonical name string into a network type plus its identifying parts, once, at creation;
 * after CreateInterface only the getters are used. Wi-Fi names keep the original case for the SSID
 * and BSSID. Cellular names are split into up to three integers, held in shared fields that each
 * getter exposes only for the matching type. Parse catches any parse failure, records it as the
 * error text and wipes every part, so callers check GetError first.
 */
package com.bratenor.net.canon;

import com.bratenor.types.Bssid;
import com.bratenor.util.types.Ssid;

/**
 * Parses canonical network names, case-insensitively:
 * <ul>
 * <li>"/WLAN/ssid/bssid/x", also "/WLAN/ssid/bssid" and "/WLAN/ssid": the SSID may itself hold
 * '/', so the BSSID part is looked for from the end: it is "*" or a 6-byte hex address such as
 * 00:1a:2b:3c:4d:5e; a part after it is not used for matching</li>
 * <li>"/3GPP/plmn/lac/cid" (GSM) and "/3GPP2/sid/nid/bsid" (CDMA): decimal numbers</li>
 * </ul>
 * A part that is "*", empty, or left out at the end is a wildcard: "/3GPP/42501" matches every
 * cell of PLMN 42501.
 */
public class WfCanonicalName implements WfCanonicalNameItf
{
    private static final String WILDCARD = "*";
    private static final String WIFI_PREFIX = "/wlan/";
    private static final String GSM_PREFIX = "/3gpp/";
    private static final String CDMA_PREFIX = "/3gpp2/";

    private String mError;
    private TCanonicalType mType = TCanonicalType.CANON_UNKNOWN;
    private Ssid mSsid;
    private Bssid mBssid;
    /**
     * mNum1 to mNum3 hold the PLMN, LAC and CID for GSM, or the SID, NID and BSID for CDMA; null
     * means wildcard.
     */
    private Integer mNum1;
    private Integer mNum2;
    private Integer mNum3;

    public static WfCanonicalNameItf CreateInterface(final String name)
    {
        WfCanonicalName canon = new WfCanonicalName();
        canon.Parse(name);
        return canon;
    }

    private WfCanonicalName()
    {
    }

    private void Parse(final String name)
    {
        if (name == null)
        {
            mError = "Canonical name is null";
            return;
        }
        String trimmed = name.trim();
        // Only the prefix tests use the lowered copy; the Wi-Fi parts come from trimmed, so SSID
        // case survives.
        String lower = trimmed.toLowerCase();
        try
        {
            if (lower.startsWith(WIFI_PREFIX))
            {
                ParseWifi(trimmed.substring(WIFI_PREFIX.length()));
                // The type is set only after the part parser returns, so a throw leaves it
                // CANON_UNKNOWN.
                mType = TCanonicalType.CANON_WIFI;
            }
            else if (lower.startsWith(CDMA_PREFIX))
            {
                ParseNumbers(lower.substring(CDMA_PREFIX.length()));
                mType = TCanonicalType.CANON_3GPP2_CDMA;
            }
            else if (lower.startsWith(GSM_PREFIX))
            {
                ParseNumbers(lower.substring(GSM_PREFIX.length()));
                mType = TCanonicalType.CANON_3GPP_GSM;
            }
            else
            {
                mError = "Unknown network type in canonical name \"" + name + "\"";
            }
        }
        catch (IllegalArgumentException e)
        {
            mError = "Bad canonical name \"" + name + "\": " + e.getMessage();
        }
        // Also clears parts set before a later one failed: "/3GPP/42501/x" stores 42501 in mNum1
        // before "x" throws.
        if (mError != null)
        {
            mType = TCanonicalType.CANON_UNKNOWN;
            mSsid = null;
            mBssid = null;
            mNum1 = mNum2 = mNum3 = null;
        }
    }

    /**
     * Tries the "ssid/bssid/x" form first, then "ssid/bssid", and otherwise takes all of rest as
     * the SSID, slashes included. Example: "My/Net/00:1a:2b:3c:4d:5e/1" takes the BSSID from the
     * next-to-last part and the SSID "My/Net".
     */
    private void ParseWifi(final String rest)
    {
        String ssid = rest;
        int last = rest.lastIndexOf('/');
        if (last >= 0)
        {
            String before = rest.substring(0, last);
            int prev = before.lastIndexOf('/');
            if (prev >= 0 && IsBssidPart(before.substring(prev + 1)))
            {
                SetBssid(before.substring(prev + 1));
                ssid = before.substring(0, prev);
            }
            else if (IsBssidPart(rest.substring(last + 1)))
            {
                SetBssid(rest.substring(last + 1));
                ssid = before;
            }
        }
        // An empty or "*" SSID leaves mSsid null, the wildcard.
        if (ssid.length() > 0 && !ssid.equals(WILDCARD))
            mSsid = Ssid.FromString(ssid);
    }

    private static boolean IsBssidPart(final String part)
    {
        return part.equals(WILDCARD) || Bssid.FromString(part).Length() == 6;
    }

    private void SetBssid(final String part)
    {
        // A "*" BSSID stays null, the wildcard.
        mBssid = part.equals(WILDCARD) ? null : Bssid.FromString(part);
    }

    private void ParseNumbers(final String rest)
    {
        // The -1 limit keeps trailing empty parts: "42501//" yields three parts, the last two null
        // wildcards. The array always has at least one element.
        String[] parts = rest.split("/", -1);
        // Four or more parts, as in "1/2/3/4", throw here, and Parse turns that into the error.
        if (parts.length > 3)
            throw new IllegalArgumentException("more than 3 parts");
        mNum1 = parts.length > 0 ? Number(parts[0]) : null;
        mNum2 = parts.length > 1 ? Number(parts[1]) : null;
        mNum3 = parts.length > 2 ? Number(parts[2]) : null;
    }

    private static Integer Number(final String part)
    {
        if (part.length() == 0 || part.equals(WILDCARD))
            return null;
        // Non-numeric or out-of-int-range text throws NumberFormatException, an
        // IllegalArgumentException that Parse catches.
        return Integer.valueOf(part);
    }

    @Override
    public String GetError()
    {
        return mError;
    }

    @Override
    public TCanonicalType GetType()
    {
        return mType;
    }

    @Override
    public Ssid GetSsid()
    {
        return mSsid;
    }

    @Override
    public Bssid GetBssid()
    {
        return mBssid;
    }

    @Override
    public Integer GetGsmPlmn()
    {
        // Gated on type so that CDMA numbers in the shared fields never read as GSM ones; the CDMA
        // getters do the reverse.
        return mType == TCanonicalType.CANON_3GPP_GSM ? mNum1 : null;
    }

    @Override
    public Integer GetGsmLac()
    {
        return mType == TCanonicalType.CANON_3GPP_GSM ? mNum2 : null;
    }

    @Override
    public Integer GetGsmCid()
    {
        return mType == TCanonicalType.CANON_3GPP_GSM ? mNum3 : null;
    }

    @Override
    public Integer GetCdmaSid()
    {
        return mType == TCanonicalType.CANON_3GPP2_CDMA ? mNum1 : null;
    }

    @Override
    public Integer GetCdmaNid()
    {
        return mType == TCanonicalType.CANON_3GPP2_CDMA ? mNum2 : null;
    }

    @Override
    public Integer GetCdmaBsid()
    {
        return mType == TCanonicalType.CANON_3GPP2_CDMA ? mNum3 : null;
    }
}
