package cache.opn;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.lang.lang.WfByteArray;
import com.bratenor.util.types.Ssid;

import find.WfWifiPlaceItf;

import java.util.Map;

/**
 * Records are split by SSID here; the BSSID-level choice is left to the per-SSID trails that
 * CreateTrail builds.
 */
class WfOpnPickSsid implements WfOpnPickWifiItf
{
    // We will need to go by SSID and then by BSSID. But we also have to manuver carefully to handle the case
    // when an Access Point that originally used a precise SSID changed it to a wildcard.
    // There is one object per SSID. But there are cases when the canonical name may have a wildcard SSID,
    // which is considered a match for any SSID. This is a different case (not known at compile time);
    // in this case we use another set to contain the records, with the SSID being ignored. Once we search,
    // we aggregate for both sets.

    private Map<WfByteArray,WfOpnPickWifiItf> mSpecificTrails;
    /**
     * Holds records whose canonical name has no SSID. It stays null until the first such record is
     * added or a trail is set.
     */
    private WfOpnPickWifiItf mWildcardTrail;

    // Factory
    static public WfOpnPickSsid Create()
    {
        return new WfOpnPickSsid();
    }

    /**
     * Replaces any existing wildcard trail, so records added to it earlier are dropped.
     */
    public void SetWildcardTrail(WfOpnPickWifiItf trail)
    {
        mWildcardTrail = trail;
    }

    // The real work is done by a WfOpnPickBssid object
    private WfOpnPickSsid()
    {
    }

    // WfOpnPickWifiItf
    @Override
    public void AddRecord(WfCanonicalNameItf can, WfOpnRecord rec)
    {
        Ssid ssid = can.GetSsid();

        // A missing SSID means a wildcard. Such records share one trail, whatever SSID the access
        // point has.
        if (ssid == null)
            AddToWildcardTrail(can, rec);
        else
            AddToSpecificTrail(ssid, can, rec);
    }

    // WfOpnPickWifiItf
    @Override
    public WfOpnRecord PickRecord(AccessPointItf ap)
    {
        // Both trails are queried, because a wildcard record can also match an SSID that has its
        // own trail.
        WfOpnRecord ssidTrail = FromSpecificTrail(ap);
        WfOpnRecord wildTrail = FromWildcardTrail(ap);

        return PickFromChosenTrail(ssidTrail, wildTrail);
    }

    // WfOpnPickWifiItf
    @Override
    public WfOpnRecord PickRecord(WfWifiPlaceItf place)
    {
        WfOpnRecord ssidTrail = FromSpecificTrail(place);
        WfOpnRecord wildTrail = FromWildcardTrail(place);

        return PickFromChosenTrail(ssidTrail, wildTrail);
    }

    /**
     * If both are null, the result is null. If only one is present, that one is returned without
     * comparing serial numbers.
     */
    private WfOpnRecord PickFromChosenTrail(WfOpnRecord ssidTrail, WfOpnRecord wildTrail)
    {
        if (ssidTrail == null)
            return wildTrail;
        if (wildTrail == null)
            return ssidTrail;

        // Use the one, whose serial number is smallest (which means it appeared first in the file)
        if (ssidTrail.GetSerialNumber() < wildTrail.GetSerialNumber())
            return ssidTrail;

        // When the serial numbers are equal, the wildcard record wins.
        return wildTrail;
    }

    private WfOpnRecord FromSpecificTrail(AccessPointItf ap)
    {
        if (mSpecificTrails == null)
            //no specific SSIDs
            return null;

        // An access point without an SSID gives a null key, so it can only match through the
        // wildcard trail.
        WfByteArray ssidKey = SsidKey(ap.GetSsid());
        if (ssidKey != null)
        {
            // There is a trail of SSIDs, which are specific  (Have an SSID in the canonical name)
            // If it does not have the SSID, then it is not specific
            WfOpnPickWifiItf ssidTrail = mSpecificTrails.get(ssidKey);

            if (ssidTrail != null)
            {
                return ssidTrail.PickRecord(ap);
            }
        }

        return null;
    }

    private WfOpnRecord FromSpecificTrail(WfWifiPlaceItf place)
    {
        if (mSpecificTrails == null)
            //no specific SSIDs
            return null;

        WfByteArray ssidKey = SsidKey(Ssid.FromString(place.GetSsid()));
        if (ssidKey != null)
        {
            // There is a trail of SSIDs, which are specific  (Have an SSID in the canonical name)
            // If it does not have the SSID, then it is not specific
            WfOpnPickWifiItf ssidTrail = mSpecificTrails.get(ssidKey);

            if (ssidTrail != null)
            {
                return ssidTrail.PickRecord(place);
            }
        }

        return null;
    }

    private WfOpnRecord FromWildcardTrail(AccessPointItf ap)
    {
        if (mWildcardTrail == null)
            return null;

        return mWildcardTrail.PickRecord(ap);
    }

    private WfOpnRecord FromWildcardTrail(WfWifiPlaceItf place)
    {
        if (mWildcardTrail == null)
            return null;

        return mWildcardTrail.PickRecord(place);
    }

    private void AddToWildcardTrail(WfCanonicalNameItf can, WfOpnRecord rec)
    {
        if (mWildcardTrail == null)
        {
            // It is just a normal run of the mill trail or BSSIDs, unlike the specific trail of the mSpecificTrails
            mWildcardTrail = CreateTrail();
        }
        mWildcardTrail.AddRecord(can, rec);
    }

    private void AddToSpecificTrail(final Ssid ssid, WfCanonicalNameItf can, WfOpnRecord rec)
    {
        WfOpnPickWifiItf ssidTrail = GetOrCreateSpecificTrail(ssid);

        // Add to the proper trail of ESSID
        ssidTrail.AddRecord(can, rec);
    }

    /**
     * The key is built by the same SsidKey used for lookups, so adding and finding stay in step.
     * Changing one side alone would make records unreachable.
     */
    private WfOpnPickWifiItf GetOrCreateSpecificTrail(final Ssid ssid)
    {
        // The map is created lazily. A null map tells FromSpecificTrail that no specific SSID was
        // ever added.
        if (mSpecificTrails == null)
            mSpecificTrails = BaseUtilExt.createMap();        //no specific ESSIDs

        // Get this SSID as a lowercase, trimmed key
        WfByteArray ssidKey = SsidKey(ssid);

        // Try to find the trail of this ESSID
        WfOpnPickWifiItf ssidTrail = mSpecificTrails.get(ssidKey);
        if (ssidTrail == null)
        {
            // It is the first one ever created for this ESSID, let's create
            // This becomes managed (by mSpecificTrails)
            ssidTrail = CreateTrail();

            mSpecificTrails.put(ssidKey, ssidTrail);
        }
        return ssidTrail;
    }

    /**
     * Every trail, specific or wildcard, is a BSSID picker.
     */
    static private WfOpnPickWifiItf CreateTrail()
    {
        return WfOpnPickBssid.Create();
    }

    static private WfByteArray SsidKey(final Ssid ssid)
    {
        if (ssid == null)
            return null;            // Wildcard

        // Trim and lower case
        return ssid.LowercaseAndTrimValue();
    }
}
