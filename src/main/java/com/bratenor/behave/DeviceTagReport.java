/*
 * Holds one device tag with its first and last set times and moves it between three forms: the
 * DeviceTag message built by ToHessian, a DeviceTagReportEntity row through toEntity and
 * fromEntity, and a binary record through ToFile and FromFile. The record is the tag string with
 * the presence flag from Event.WriteString, then firstSet and lastSet as 64-bit values, and
 * FromFile must read them in that same order.
 */
package com.bratenor.behave;

import androidx.annotation.NonNull;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import welbefen.database.entity.behavior.BehaviorBaseEntity;
import welbefen.database.entity.behavior.DeviceTagReportEntity;

import wefi.cl.DeviceTag;

/**
 * A device tag set by the hosting application, with the first and last times it was set.
 */
public class DeviceTagReport extends BehaviorBase
{
    public String tag;
    public long firstSet;
    public long lastSet;

    public static DeviceTagReport Create()
    {
        return new DeviceTagReport();
    }

    private DeviceTagReport()
    {
    }

    /**
     * The report carries the tag with the time it was last set.
     */
    @Override
    public DeviceTag ToHessian()
    {
        // firstSet is not part of the message; it exists only in the entity and file forms.
        return new DeviceTag(tag, lastSet);
    }

    @Override
    public void toEntity(BehaviorBaseEntity target)
    {
        // The cast throws ClassCastException if any other entity type is passed in.
        DeviceTagReportEntity entity = (DeviceTagReportEntity) target;
        entity.setTag(tag);
        entity.setFirstSet(firstSet);
        entity.setLastSet(lastSet);
    }

    @Override
    public void fromEntity(BehaviorBaseEntity source)
    {
        DeviceTagReportEntity entity = (DeviceTagReportEntity) source;
        tag = entity.getTag();
        firstSet = entity.getFirstSet();
        lastSet = entity.getLastSet();
    }

    @Override
    public void ToFile(WfBinFileWriter out) throws IOException
    {
        Event.WriteString(out, tag);
        out.WriteInt64(firstSet);
        out.WriteInt64(lastSet);
    }

    @Override
    public void FromFile(WfBinFileReader in, long localMinusServer) throws IOException
    {
        // localMinusServer is ignored here, so both times are kept exactly as written.
        tag = Event.ReadString(in);
        firstSet = in.ReadInt64();
        lastSet = in.ReadInt64();
    }

    @Override
    public int GetStorageItemType()
    {
        return TStorageItemType.SIT_DEVICE_TAG.getValue();
    }

    @Override
    @NonNull
    public TStorageItemType getStorageItemType()
    {
        return TStorageItemType.SIT_DEVICE_TAG;
    }
}
