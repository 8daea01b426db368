/*
 * Create and Copy build profiles in memory. ToCsvRecord and FromCsvRecord convert to and from a
 * five-field record in the same field order, so each reads what the other writes. equals and
 * hashCode use only the network fields, so a profile works as a hash key, and SetAsKey lets one
 * object be reused to look up a network.
 */
package com.bratenor.core.impl;

import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;

/**
 * A Wi-Fi profile the engine created. Two profiles are equal when their network is: beacon type,
 * name and encryption mode; the creator and the connection time do not count. It is stored as a
 * CSV record: creator, beacon type, name, encryption mode, last connection time.
 */
public class WfProfile implements WfProfileItf
{
	private static final int FIELD_COUNT = 5;

	private TProfileModifier mCreator;
	private TBeaconType mType;
	private Ssid mSsid;
	private TEncMode mEncMode;
	private long mLastConnectedGmt = 0;

	public static WfProfile Create(TProfileModifier creator, TBeaconType type, final Ssid ssid, TEncMode encMode)
	{
		return new WfProfile(creator, type, ssid, encMode);
	}

	/** Null gives null. */
	public static WfProfile Copy(final WfProfile other)
	{
		if (other == null) {
			return null;
		}
		// The Ssid object is shared with the source rather than copied, and the connection time is
		// carried over by hand because Create starts it at 0.
		WfProfile copy = Create(other.mCreator, other.mType, other.mSsid, other.mEncMode);
		copy.mLastConnectedGmt = other.mLastConnectedGmt;
		return copy;
	}

	public static WfProfile FromCsvRecord(ArrayList<String> fields) throws WfException
	{
		// The size is checked first so that get(4) below cannot go out of range.
		if (fields.size() != FIELD_COUNT) {
			throw new WfException("Profile: expected " + FIELD_COUNT + " values but got " + fields.size());
		}
		try {
			WfProfile p = Create(TProfileModifier.valueOf(fields.get(0)), TBeaconType.valueOf(fields.get(1)),
					Ssid.FromString(fields.get(2)), TEncMode.valueOf(fields.get(3)));
			p.mLastConnectedGmt = Long.parseLong(fields.get(4));
			return p;
		} catch (IllegalArgumentException e) {
			throw new WfException("Profile: bad value: " + e.getMessage());
		}
	}

	private WfProfile(TProfileModifier creator, TBeaconType type, final Ssid ssid, TEncMode encMode)
	{
		mCreator = creator;
		mType = type;
		mSsid = ssid;
		mEncMode = encMode;
	}

	public ArrayList<String> ToCsvRecord()
	{
		ArrayList<String> rec = new ArrayList<String>(FIELD_COUNT);
		rec.add(mCreator.name());
		rec.add(mType.name());
		rec.add(mSsid.toString());
		rec.add(mEncMode.name());
		rec.add(Long.toString(mLastConnectedGmt));
		return rec;
	}

	/** Makes this object a lookup key for the given network. */
	public void SetAsKey(TBeaconType type, final Ssid ssid, TEncMode encMode)
	{
		mType = type;
		mSsid = ssid;
		mEncMode = encMode;
	}

	@Override
	public TProfileModifier GetCreator()
	{
		return mCreator;
	}

	@Override
	public long GetLastConnectedGmt()
	{
		return mLastConnectedGmt;
	}

	public void SetLastConnectedGmt(long gmt)
	{
		mLastConnectedGmt = gmt;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other) {
			return true;
		}
		if (!(other instanceof WfProfile)) {
			return false;
		}
		WfProfile p = (WfProfile) other;
		// A null Ssid equals only another null Ssid, and the enums compare by identity.
		boolean sameSsid = (mSsid == null) ? (p.mSsid == null) : mSsid.equals(p.mSsid);
		return sameSsid && mType == p.mType && mEncMode == p.mEncMode;
	}

	@Override
	public int hashCode()
	{
		// Combines the same three fields that equals uses, so equal profiles have equal hash
		// codes.
		int h = (mSsid == null) ? 0 : mSsid.hashCode();
		h = 31 * h + ((mType == null) ? 0 : mType.hashCode());
		h = 31 * h + ((mEncMode == null) ? 0 : mEncMode.hashCode());
		return h;
	}
}
