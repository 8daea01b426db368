/*
 * Carries one behaviour event through its life: Create gives an empty object, Reset starts it with
 * times, record type, version and connection while zeroing every parameter, and the caller fills
 * the parameters afterwards. The same thirteen fields are mapped one to one onto an EventReq
 * message, an EventEntity row and a fixed binary record. ToFile and FromFile must keep identical
 * field order and widths. The static WriteString and ReadString helpers give every string a
 * presence flag, and DeviceTagReport reuses them.
 */
package com.bratenor.behave;

import androidx.annotation.NonNull;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.hes.TRecType;

import java.io.IOException;

import welbefen.database.entity.behavior.BehaviorBaseEntity;
import welbefen.database.entity.behavior.EventEntity;

import wefi.cl.EventReq;

/**
 * One behaviour event: its record type, times, the connection it happened on and the parameters
 * whose meaning depends on the record type.
 */
public class Event extends BehaviorBase
{
    /**
     * The integer form of a TRecType, as produced by FromEnumToInt in Reset.
     */
    public int recType;
    public long evTmLcl;
    public long evTmSrvr; // 0 while the server time offset is unknown
    public long evTmUtc;
    public long clVer;
    public long cnr;
    public long cnu;
    public long connectionId;
    public long duration;
    public int failReason;
    public int intParam1;
    public String ssid;
    public String strParam1;

    /**
     * The constructor is private, so this factory is the only way to get an instance; every field
     * starts at zero or null until Reset or Copy fills it.
     */
    public static Event Create()
    {
        return new Event();
    }

    private Event()
    {
    }

    /**
     * Starts a new event; the parameters are cleared.
     */
    public void Reset(long localTimeMs, long serverTimeMs, long utcTimeMs, TRecType type, long wefiVersion, long connId)
    {
        // The parameters are zeroed so that values from an earlier event on a reused object never
        // leak into the new one.
        recType = type.FromEnumToInt();
        evTmLcl = localTimeMs;
        evTmSrvr = serverTimeMs;
        evTmUtc = utcTimeMs;
        clVer = wefiVersion;
        connectionId = connId;
        cnr = 0;
        cnu = 0;
        duration = 0;
        failReason = 0;
        intParam1 = 0;
        ssid = null;
        strParam1 = null;
    }

    /**
     * Overwrites every field from other and returns this, so a reused object can be filled in one
     * expression; the strings are shared by reference, which is harmless because String is
     * immutable.
     */
    public Event Copy(final Event other)
    {
        recType = other.recType;
        evTmLcl = other.evTmLcl;
        evTmSrvr = other.evTmSrvr;
        evTmUtc = other.evTmUtc;
        clVer = other.clVer;
        cnr = other.cnr;
        cnu = other.cnu;
        connectionId = other.connectionId;
        duration = other.duration;
        failReason = other.failReason;
        intParam1 = other.intParam1;
        ssid = other.ssid;
        strParam1 = other.strParam1;
        return this;
    }

    @Override
    public EventReq ToHessian()
    {
        EventReq req = new EventReq();
        req.setRecType(recType);
        req.setEvTmLcl(evTmLcl);
        req.setEvTmSrvr(evTmSrvr);
        req.setEvTmUtc(evTmUtc);
        req.setClVer(clVer);
        req.setCnr(cnr);
        req.setCnu(cnu);
        req.setConnectionId(connectionId);
        req.setDuration(duration);
        req.setFailReason(failReason);
        req.setIntParam1(intParam1);
        req.setSsid(ssid);
        req.setStrParam1(strParam1);
        return req;
    }

    @Override
    public void toEntity(BehaviorBaseEntity target)
    {
        EventEntity entity = (EventEntity) target;
        entity.setRecType(recType);
        entity.setEvTmLcl(evTmLcl);
        entity.setEvTmSrvr(evTmSrvr);
        entity.setEvTmUtc(evTmUtc);
        entity.setClVer(clVer);
        entity.setCnr(cnr);
        entity.setCnu(cnu);
        entity.setConnectionId(connectionId);
        entity.setDuration(duration);
        entity.setFailReason(failReason);
        entity.setIntParam1(intParam1);
        entity.setSsid(ssid);
        entity.setStrParam1(strParam1);
    }

    @Override
    public void fromEntity(BehaviorBaseEntity source)
    {
        EventEntity entity = (EventEntity) source;
        recType = entity.getRecType();
        evTmLcl = entity.getEvTmLcl();
        evTmSrvr = entity.getEvTmSrvr();
        evTmUtc = entity.getEvTmUtc();
        clVer = entity.getClVer();
        cnr = entity.getCnr();
        cnu = entity.getCnu();
        connectionId = entity.getConnectionId();
        duration = entity.getDuration();
        failReason = entity.getFailReason();
        intParam1 = entity.getIntParam1();
        ssid = entity.getSsid();
        strParam1 = entity.getStrParam1();
    }

    /**
     * Strings are written with a presence flag, so a null reads back as null.
     */
    @Override
    public void ToFile(WfBinFileWriter out) throws IOException
    {
        // The layout is recType, then eight 64-bit values from evTmLcl to duration, then
        // failReason and intParam1 as 32-bit values, then the two flagged strings.
        out.WriteInt32(recType);
        out.WriteInt64(evTmLcl);
        out.WriteInt64(evTmSrvr);
        out.WriteInt64(evTmUtc);
        out.WriteInt64(clVer);
        out.WriteInt64(cnr);
        out.WriteInt64(cnu);
        out.WriteInt64(connectionId);
        out.WriteInt64(duration);
        out.WriteInt32(failReason);
        out.WriteInt32(intParam1);
        WriteString(out, ssid);
        WriteString(out, strParam1);
    }

    /**
     * A server time left unset is derived from the local time and the given offset.
     */
    @Override
    public void FromFile(WfBinFileReader in, long localMinusServer) throws IOException
    {
        recType = in.ReadInt32();
        evTmLcl = in.ReadInt64();
        evTmSrvr = in.ReadInt64();
        evTmUtc = in.ReadInt64();
        clVer = in.ReadInt64();
        cnr = in.ReadInt64();
        cnu = in.ReadInt64();
        connectionId = in.ReadInt64();
        duration = in.ReadInt64();
        failReason = in.ReadInt32();
        intParam1 = in.ReadInt32();
        ssid = ReadString(in);
        strParam1 = ReadString(in);
        // For example, evTmLcl 10000 and localMinusServer 250 give evTmSrvr 9750; an event with no
        // local time (evTmLcl 0 or less) keeps the server time it was stored with.
        if (evTmSrvr <= 0 && evTmLcl > 0)
            evTmSrvr = evTmLcl - localMinusServer;
    }

    static void WriteString(WfBinFileWriter out, final String value) throws IOException
    {
        // The flag is written first even for null, so the reader always knows whether UTF-8 data
        // follows.
        out.WriteBoolean(value != null);
        if (value != null)
            out.WriteUTF8(value);
    }

    static String ReadString(WfBinFileReader in) throws IOException
    {
        // Reads exactly what WriteString produced; a false flag yields null without consuming any
        // more bytes.
        return in.ReadBoolean() ? in.ReadUTF8() : null;
    }

    @Override
    public int GetStorageItemType()
    {
        return TStorageItemType.SIT_EVENT.getValue();
    }

    @Override
    @NonNull
    public TStorageItemType getStorageItemType()
    {
        return TStorageItemType.SIT_EVENT;
    }
}
