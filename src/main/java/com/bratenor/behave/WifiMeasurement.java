/*
 * Holds one Wi-Fi connection measurement and converts it between four forms: a Hessian
 * `WifiSession`, a database entity, a binary file record and a CSV row. The fields cover
 * connection state and time, cnr, BSSID/SSID, encryption, connected-device count and mask, profile
 * status, internet failure, venue/operator names and AP IP. `Initialize` resets it per session,
 * and `SetConnected`/`OnCnrChange` update it while connected. `ToFile` and `FromFile` must keep
 * the same field order after the base-class part. Both `ToHessian` and `ToFile` pass `inetState`
 * through `InetStateHistory.fixInetState`, keyed by the SSID text.
 */
package com.bratenor.behave;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratenor.engine.profiles.ProfilesApIpAddress;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.logger.WfLog;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileStatus;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import dtct.InetStateHistory;

import java.io.IOException;

import welbefen.database.entity.behavior.BehaviorBaseEntity;
import welbefen.database.entity.behavior.WifiMeasurementEntity;
import welbefen.database.enums.BehaviorProcessedStatus;

import wefi.cl.WeFiHesConv;
import wefi.cl.WifiSession;

public class WifiMeasurement extends ConnMeasurement
{
    // measurement fields:
    private boolean connected;
    /**
     * Set to -1 by `Initialize`; only `SetConnected` records a real time, on the not-connected to
     * connected transition.
     */
    private long connectedTime; // only set when becoming connected
    private long cnr;
    private Bssid bssid;
    private Ssid ssid;
    private TEncMode encType=TEncMode.ENC_UNKNOWN;
    public long apConnTm;
    /**
     * `Initialize` sets this to -1 for a non-virtual session, so the mask is suppressed in output
     * until a positive count is stored.
     */
    public int connDev; // if >0 then connDevMask is reported
    public long connDevMask;
    public byte profileStatus;
    public boolean internetFailure;
    public boolean internetFailureReported;
    public String apIpAddress;

    /**
     * Shared fallback created only by `Create`; `ToHessian` and `ToCsvString` output it whenever
     * `bssid` is null.
     */
    private static Bssid zeroBssid = null;
    /**
     * Not touched by `Initialize`, so the name survives session resets; it is carried by `Copy`,
     * the entity and the file record.
     */
    public String venueName = "unknown";
    public String operatorFriendlyName = "unknown";

    public static WifiMeasurement Create()
    {
        // The constructor is private, so `Create` is where the shared fallback BSSID gets built
        // before any instance uses it.
        if(zeroBssid == null) {
            zeroBssid = new Bssid();
        }

        return new WifiMeasurement();
    }

    private WifiMeasurement()
    {
        super();
        mMeasurementName = "wifi";
    }

    @Override
    public void Initialize(TVirtualSession virtualSession)
    {
        super.Initialize(virtualSession);

        // Only a non-virtual session clears identity and status fields; a virtual session keeps
        // the previous cnr, BSSID, SSID and flags. Connection state below is reset in both cases,
        // while `apIpAddress` and the venue/operator names are never reset here.
        if (virtualSession == TVirtualSession.VS_NON_VIRTUAL_SESSION)
        {
            cnr = 0;
            bssid = null;
            ssid = null;
            encType = TEncMode.ENC_UNKNOWN;
            profileStatus = (byte) TProfileStatus.PFS_UNKNOWN.FromEnumToInt();
            internetFailure = false;
            connDev = -1;
            connDevMask = 0L;
            internetFailureReported = false;
        }

        connected = false;
        connectedTime = -1;
        apConnTm = -1;
    }

    /**
     * `bssid` and `ssid` get their own duplicates while other fields are assigned directly;
     * base-class fields are copied last and `this` is returned for chaining.
     */
    public WifiMeasurement Copy(final WifiMeasurement rhv)
    {
        connected = rhv.connected;
        connectedTime = rhv.connectedTime;
        cnr = rhv.cnr;
        CopyBssid(rhv);
        CopySsid(rhv);
        apConnTm = rhv.apConnTm;
        connDev = rhv.connDev;
        connDevMask = rhv.connDevMask;
        profileStatus = rhv.profileStatus;
        internetFailure = rhv.internetFailure;
        encType = rhv.encType;
        apIpAddress = rhv.apIpAddress;
        internetFailureReported = rhv.internetFailureReported;
        venueName = rhv.venueName;
        operatorFriendlyName = rhv.operatorFriendlyName;

        super.Copy(rhv);

        return this;
    }

    private void CopyBssid(final WifiMeasurement rhv)
    {

        if (rhv.bssid == null)
        {
            bssid = null;
        }
        else
        {
            bssid = rhv.bssid.Duplicate();
        }
    }

    private void CopySsid(final WifiMeasurement rhv)
    {

        if (rhv.ssid == null)
        {
            ssid = null;
        }
        else
        {
            ssid = rhv.ssid.Duplicate();
        }
    }

    /**
     * Repeated calls keep the first connect time: `SetConnected(1000,…)` then
     * `SetConnected(2000,…)` leaves `connectedTime` at 1000. Unlike `Copy`, the given
     * `Bssid`/`Ssid` objects are stored as passed.
     */
    public void SetConnected(long ts, long newCnr, final Bssid newBssid, final Ssid newSsid, TEncMode newEncType, String apIpAddress)
    {
        if (!connected)
        {
            connectedTime = ts;
        }

        encType = newEncType;
        connected = true;
        cnr = newCnr;
        bssid = newBssid;
        ssid = newSsid;
        this.apIpAddress = apIpAddress;
    }

    public long GetCnr()
    {
        return cnr;
    }

    public Bssid GetBssid()
    {
        return bssid;
    }

    public Ssid GetSsid()
    {
        return ssid;
    }

    /**
     * Returns the literal text "null" when no SSID is set.
     */
    public String GetSsidString()
    {
        return ssid == null ? "null" : ssid.toString();
    }

    public TEncMode GetEncMode()
    {
        return encType;
    }

    public long GetConnectedTimestamp()
    {
        return connectedTime;
    }

    /**
     * Marks the measurement connected without touching `connectedTime`, so if this runs before
     * `SetConnected` after `Initialize` the time stays -1.
     */
    public void OnCnrChange(long newCnr, final Bssid newBssid)
    {
        connected = true;
        cnr = newCnr;
        bssid = newBssid;
    }

    @Override
    public WifiSession ToHessian()
    {
        WifiSession hessian = new WifiSession();

        super.ToHessian(hessian, TConnType.CNT_WIFI);

        // The original value is kept only to log a change; here only the Hessian output gets the
        // fixed state and `this.inetState` is left as is.
        byte orgInetState = this.inetState;

        hessian.setInetState  (InetStateHistory.INSTANCE.fixInetState(ssid != null ? ssid.toString() : WfStringUtils.NullString(), this.inetState));
        if (hessian.getInetState() != orgInetState) {
            Log.d("InetStateFix", "InetState fixed from " + orgInetState + " to " + hessian.getInetState());
        }
        hessian.setEncType    ((byte)encType.fromEnumToInt());
        hessian.setSsid       (ssid != null ? ssid.toString() : WfStringUtils.NullString());
        hessian.setConnDev    (connDev               );
        // The mask is zeroed when `connDev` is 0 or negative; for example, -1 after `Initialize`
        // sends 0.
        hessian.setConnDevBitmask (connDev > 0 ? connDevMask : 0L);
        hessian.setCnr        (cnr                   );
        final Bssid b =  bssid != null ? bssid : zeroBssid;
        hessian.setBssid      (WeFiHesConv.HessianValue(b));

        // The `apIpAddress` field is overwritten by a lookup keyed by the BSSID string, falling
        // back to the shared BSSID, so the value sent is the lookup result rather than the stored
        // one.
        apIpAddress = ProfilesApIpAddress.Companion.getInstance().getApIpAddress(b.toString());
        hessian.setApIpAddress(apIpAddress);

        hessian.setVenueName(venueName);
        hessian.setOperatorFriendlyName(operatorFriendlyName);

        return hessian;
    }

    @Override
    public void postSave(final long logId, BehaviorBaseEntity created)
    {
    	// Only records saved with status `INVALIDINETSTATE` are scheduled. They are force-sent by
    	// `logId` on the main looper after 120000 ms, which is two minutes.
    	if (created.getProcessed() == BehaviorProcessedStatus.INVALIDINETSTATE) {
    		Log.d("WifiMeasurement", "Sending delayed");
    		Handler h = new Handler(Looper.getMainLooper());
    		h.postDelayed(() -> {
    			Log.d("WifiMeasurement", "Started delayed");
    			BehaviorStorageRoom.INSTANCE.forceSend(logId);
			}, 120000);
    	}
    }

    @Override
    public void toEntity(BehaviorBaseEntity target) {
        super.toEntity(target);

        // The cast requires the target to be a `WifiMeasurementEntity`; any other subtype throws
        // `ClassCastException`.
        WifiMeasurementEntity behavior = (WifiMeasurementEntity) target;

        // With a BSSID, the entity gets a fresh AP IP lookup instead of the `apIpAddress` field;
        // without one, the setter is skipped and the entity keeps its existing value.
        if (bssid != null) {
            behavior.setApIpAddress(ProfilesApIpAddress.Companion.getInstance().getApIpAddress(bssid.toString()));
        }
        behavior.setApConnTm       (apConnTm);
        behavior.setBssid          (bssid);
        behavior.setCnr            (cnr);
        behavior.setConnDev        (connDev);
        behavior.setConnDevMask    (connDevMask);
        behavior.setConnected      (connected);
        behavior.setConnectedTime  (connectedTime);
        behavior.setEncType        (encType);
        behavior.setInternetFailure(internetFailure);
        behavior.setOperatorFriendlyName(operatorFriendlyName);
        behavior.setProfileStatus  (profileStatus);
        behavior.setSsid           (ssid);
        behavior.setVenueName      (venueName);
    }

    @Override
    public void fromEntity(@Nullable BehaviorBaseEntity source) {
        super.fromEntity(source);

        // Same cast requirement as `toEntity`; every field read here comes from the entity as
        // stored.
        WifiMeasurementEntity behavior = (WifiMeasurementEntity) source;

        apIpAddress         = behavior.getApIpAddress();

        apConnTm            = behavior.getApConnTm();
        bssid               = behavior.getBssid();
        cnr                 = behavior.getCnr();
        connDev             = behavior.getConnDev();
        connDevMask         = behavior.getConnDevMask();
        connected           = behavior.getConnected();
        connectedTime       = behavior.getConnectedTime();
        encType             = behavior.getEncType();
        internetFailure     = behavior.getInternetFailure();
        operatorFriendlyName= behavior.getOperatorFriendlyName();
        ssid                = behavior.getSsid();
        venueName           = behavior.getVenueName();
    }

    @Override
    public WifiMeasurement newFromEntity(BehaviorBaseEntity source) {
        // Builds through the private constructor rather than `Create`; all field values then come
        // from `fromEntity`.
        WifiMeasurement res = new WifiMeasurement();

        res.fromEntity(source);

        return res;
    }

    public boolean IsConnected()
    {
        return connected;
    }

    @Override
    public void FromFile(WfBinFileReader in, long fileServerDiffTm) throws IOException {
        // The base-class part is read first, matching `ToFile`, which writes the base part before
        // these fields.
        super.FromFile(in, fileServerDiffTm);

        Log.e("WifiMeasurement", "Read behaviour wifi data - start " + WeFiUtil.getStackTraceStr(2));
        LOG.es("WifiMeasurement", "Read behaviour wifi data - start");

        WfLog.Noise("DisconnectReason", new StringBuilder("FromFile: disconnectReason=").append(disconnectReason));

        // This read order must mirror the write order in `ToFile` field for field, or every later
        // value is misread.
        connected = in.ReadBoolean();
        connectedTime = in.ReadInt64();
        cnr = in.ReadInt64();

        ReadBssid(in);
        ReadSsid(in);

        // The raw byte is converted only after the remaining fixed fields are read; an unknown
        // value is rethrown as `IOException`.
        byte encTypeByte = in.ReadInt8();
        apConnTm = in.ReadInt64();
        connDev = in.ReadInt32();
        connDevMask = in.ReadInt64();
        profileStatus = in.ReadInt8();
        internetFailure = in.ReadBoolean();

        try
        {
            encType = TEncMode.FromIntToEnum(encTypeByte);
        }
        catch (Exception e)
        {
            Log.e ("WifiMeasurement", "Read behaviour wifi data - exception");
            throw new IOException("Illegal enum values read from file: " + e.toString());
        }
        // The three strings match the last three `WriteUTF8` calls in `ToFile`; the third holds
        // the AP IP looked up at write time.
        venueName = in.ReadUTF8();
        operatorFriendlyName = in.ReadUTF8();
        apIpAddress = in.ReadUTF8();

        Log.e ("WifiMeasurement", "Read behaviour wifi data - end");
    }

    @Override
    public int GetStorageItemType()
    {
        return TStorageItemType.SIT_WIFI_MEASUREMENT.getValue();
    }

    private void ReadBssid(WfBinFileReader in) throws IOException {

        // A length byte of -1 means no BSSID and 6 means six bytes follow; any other length aborts
        // the whole read with `IOException`.
        byte bssidLength = in.ReadInt8();

        if (bssidLength == -1)
        {
            bssid = null;
        }
        else
        {
            if (bssidLength == 6)
            {
                final byte[] tmpBssid = new byte[6];

                in.Read(tmpBssid, 0, bssidLength);
                bssid = Bssid.fromByteArray(tmpBssid, bssidLength);
            }
            else
            {
                throw new IOException("ReadBssid: BSSID length is not 6");

            }
        }
    }

    private void ReadSsid(WfBinFileReader in) throws IOException {

        byte ssidLength = in.ReadInt8();

        // -1 means no SSID, 0 through 32 is accepted, and anything else throws. For length 5, five
        // bytes go into the 32-byte buffer and the `Ssid` is built with length 5.
        if (ssidLength == -1)
        {
            ssid = null;
        }
        else if (ssidLength < 0 || ssidLength > 32)
        {
            throw new IOException("ReadSsid: Found SSID with illegal length");
        }
        else
        {
            final byte[] tmpSsid = new byte[32];

            in.Read(tmpSsid, 0, ssidLength);
            ssid = new Ssid(tmpSsid, ssidLength);
        }
    }

    @Override
    public void ToFile(WfBinFileWriter out) throws IOException {
        // Unlike `ToHessian`, this stores the fixed state in the field itself before the base
        // class writes it, so the file and the object both keep the fixed value.
        byte orgInetState = this.inetState;

        this.inetState = InetStateHistory.INSTANCE.fixInetState(ssid != null ? ssid.toString() : WfStringUtils.NullString(), this.inetState);

        if (this.inetState != orgInetState) {
            Log.d("InetStateFix", "InetState fixed from " + orgInetState + " to " + this.inetState);
        }

        super.ToFile(out);

        Log.e("WifiMeasurement", "Write behaviour wifi data - start");

        WfLog.Noise("DisconnectReason", new StringBuilder("ToFile: disconnectReason=").append(disconnectReason));

        out.WriteBoolean(connected);
        out.WriteInt64(connectedTime);
        out.WriteInt64(cnr);

        WriteBssid(out);
        WriteSsid(out);

        // The encryption byte sits between the SSID and `apConnTm`, where `FromFile` reads it raw.
        out.WriteInt8((byte) encType.fromEnumToInt());
        out.WriteInt64(apConnTm);
        out.WriteInt32(connDev);
        out.WriteInt64(connDevMask);
        out.WriteInt8(profileStatus);
        out.WriteBoolean(internetFailure);
        out.WriteUTF8(venueName);
        out.WriteUTF8(operatorFriendlyName);

        // The AP IP written is a fresh lookup by BSSID, not the `apIpAddress` field; an empty
        // string keeps the record layout when there is no BSSID.
        if (bssid != null) {
            out.WriteUTF8(ProfilesApIpAddress.Companion.getInstance().getApIpAddress(bssid.toString()));
        } else {
            out.WriteUTF8("");
        }

        Log.e("WifiMeasurement", "Write behaviour wifi data - end");
    }

    /**
     * An unrecognized stored byte maps to `PFS_UNKNOWN` instead of propagating `WfException`.
     */
    public TProfileStatus ProfileStatus()
    {
        try
        {
            return TProfileStatus.FromIntToEnum(profileStatus);
        }
        catch (WfException e)
        {
            return TProfileStatus.PFS_UNKNOWN;
        }

    }

    /**
     * Writes -1 for a missing BSSID, else a length byte of 6 followed by the six bytes; any other
     * length throws so the reader's layout never breaks.
     */
    private void WriteBssid(WfBinFileWriter out) throws IOException {

        if (bssid == null)
        {
            out.WriteInt8((byte)-1);
        }
        else
        {
            final int bssidLength = bssid.Length();

            if (bssidLength == 6)
            {
                out.WriteInt8((byte) bssidLength);
                out.Write(bssid.Value(), 0, bssid.Length());
            }
            else
            {
                throw new IOException("WriteBssid: BSSID length is not 6");
            }
        }
    }

    private void WriteSsid(WfBinFileWriter out) throws IOException {
        if (ssid == null)
        {
            out.WriteInt8((byte)-1);
        }
        else
        {
            final int ssidLength = ssid.Length();

            // Uses the same 0 to 32 bound that `ReadSsid` enforces, so every SSID written can be
            // read back.
            if (ssidLength < 0 || ssidLength > 32)
            {
                throw new IOException("WriteSsid: Found SSID with illegal length");
            }
            else
            {
                out.WriteInt8((byte) ssidLength);
                out.Write(ssid.Value(), 0, ssid.Length());
            }
        }
    }

    @Override
    public String GetHeadersCsvString()
    {
        // The column order here must match the value order in `ToCsvString`.
        return super.GetHeadersCsvString() +
                ",encType," +
                "ssid," +
                "connDev," +
                "connDevMask," +
                "cnr," +
                "bssid";
    }

    @Override
    public String ToCsvString()
    {
        // Uses the same rule as the Hessian bitmask: the mask is shown only when `connDev` is
        // positive, else "0".
        final String connDevMaskStr = connDev > 0 ? Long.toString(connDevMask) : "0";

        return super.ToCsvString() +
                "," + Integer.toString(encType.fromEnumToInt()) +
                "," + (ssid != null ? ssid.toString() : WfStringUtils.NullString()) +
                "," + Integer.toString(connDev) +
                "," + connDevMaskStr +
                "," + Long.toString(cnr) +
                "," + (bssid != null ? bssid.toString() : zeroBssid.toString());
    }

    @Override
    @NonNull
    public TStorageItemType getStorageItemType() {
        // Returns the same storage type as `GetStorageItemType`, but as the enum instead of its
        // int value.
        return TStorageItemType.SIT_WIFI_MEASUREMENT;
    }
}
