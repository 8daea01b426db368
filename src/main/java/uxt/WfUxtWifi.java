/*
 * Keeps the state of one Wi-Fi link, built from whatever access point the caller passes in.
 * SetAccessPoint either fills the inherited network-id bytes and property fields from a non-null
 * access point, or records the local time when a connected link goes away. The SSID part of the id
 * comes from the shared WfUxtStringHasher singleton, which appends first-seen SSID entries to the
 * caller's list. SinceDisconnection measures elapsed time against that recorded timestamp.
 * Instances must come from Create, because the constructor is private and Create also runs
 * ConstructId.
 */
package uxt;

import com.bratenor.hessian.WfHesConvert;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TAffinityType;
import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.types.uxt.TUxtConnType;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;

import uxt.str.WfUxtStringHash;
import uxt.str.WfUxtStringHasher;

public class WfUxtWifi extends WfUxtLayerTwo
{
    /**
     * Local time of the last connected-to-disconnected transition; it is reset to 0 on every
     * connect and stays 0 until the first disconnection.
     */
    private long                    mDisconnectTimestamp;
    @SuppressWarnings("unused")
    private AccessPointItf          mAccessPoint;

    /**
     * The only way to obtain an instance, so ConstructId always runs after the constructor and
     * before any caller sees the object.
     */
    public static WfUxtWifi Create()
    {
        WfUxtWifi ret = new WfUxtWifi();
        ret.ConstructId ();
        return ret;
    }
    private WfUxtWifi()
    {
        super(TConnType.CNT_WIFI);
    }

    public void                         SetAccessPoint(final AccessPointItf ap, ArrayList<WfUxtStringHash> newHashList)
    {
        mAccessPoint = ap;
        // The previous state is captured before mIsConnected is overwritten, so the timestamp is
        // set only on a real transition; repeated null calls keep the first disconnection time.
        boolean was_connected = mIsConnected;
        mIsConnected = (ap != null);
        if (mIsConnected)
        {
            TAffinityType affinity_type = WfHesConvert.TAffinity2TAffinityType(ap.GetAffinity());
            TCategory     category      = ap.GetCategory();
            TEncMode      enc_mode      = ap.GetEncMode();
            WfOpnBaseItf  opn_details   = ap.GetOpnDetails();
            boolean       captive       = ap.IsCaptive();
            // Stays OPN_NONE when the access point supplies no operator details.
            TOpnOperatorType opn_type   = TOpnOperatorType.OPN_NONE;
            if (opn_details != null)
            {
                opn_type = opn_details.GetOperatorType();
            }

            mDisconnectTimestamp   = 0;
            // The byte cast keeps dBm values in -128..127 unchanged, for example -70 stays -70.
            mLastRssi              = (byte) ap.GetRssi_dBm();

            mNetId.mNetId0        = (byte) TUxtConnType.UCT_WIFI.FromEnumToInt ();
            // A null SSID gives 0 here; otherwise the hash is cached and, on first sight, appended
            // to newHashList.
            mNetId.mNetId1        = HashSsid(ap,newHashList);
            mNetId.mNetId2        = 0;
            // The BSSID is packed into a long by GetApCnr, or 0 when the access point has no
            // BSSID.
            mNetId.mNetId3        = GetApCnr(ap);
            mNetId.mNetId4        = (byte) affinity_type.FromEnumToInt  ();
            mNetId.mNetId5        = (byte) category.fromEnumToInt           ();

            mNetProp6             = (byte) enc_mode.fromEnumToInt           ();
            mNetProp7             = (byte) opn_type.FromEnumToInt           ();
            mNetProp8             = (byte) (captive ? 1   :   0);
            mFrequency            = ap.GetWiFiFrequency ();
        }
        else if (was_connected)
        {
            // Reached only when a connected link is cleared with a null access point.
            mDisconnectTimestamp = Now ();
        }
    }
    public static long                 GetApCnr(final AccessPointItf ap)
    {
        return GetCnr(ap.GetBssid ());
    }
    /**
     * Returns 0 for a null BSSID instead of failing.
     */
    public static long                 GetCnr(final Bssid bssid)
    {
        if (bssid == null)
        {
            return 0;
        }
        return bssid.toLong ();
    }
    /**
     * Before any disconnection, or after a reconnect, the timestamp is 0, so this returns Now
     * itself; with Now 5000 and timestamp 3000 it returns 2000.
     */
    public long                         SinceDisconnection()
    {
        return Now () - mDisconnectTimestamp;
    }
    /**
     * ap must be non-null; only its SSID may be null.
     */
    public static int                    HashSsid(final AccessPointItf ap, ArrayList<WfUxtStringHash> newHashList) {
        return DoHashSsid(ap.GetSsid(),newHashList);
    }

    // ################ Private
    private static int                    DoHashSsid(final Ssid ssid, ArrayList<WfUxtStringHash> newHashList) {
        // A null SSID returns 0 without touching the hasher singleton.
        if (ssid == null) {
            return 0;
        }
        return WfUxtStringHasher.GetInstance().HashSsid(ssid, newHashList);
    }
    private static long             Now()
    {
        // Every timestamp in this class comes from the same TimeGlobals factory, so differences
        // stay in one clock.
        return TimeGlobals.GetFactory().LocalTime();
    }
}
