/*
 * Immutable notification coded EProfileChange describing a Wi-Fi profile's CNR, BSSID, SSID,
 * creator, modifier, encryption mode and connection id. The kind of change has no getter of its
 * own; RecType is the only way it is read back.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.types.core.TProfileModifier;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TProfileCreator;
import com.bratenor.types.hes.TRecType;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * A Wi-Fi profile was created or removed. The change decides the record type of the stored event.
 */
public class ProfileChange extends BaseNotif
{
	private final TProfileChange mProfileChange;
	private final long mCnr;
	private final Bssid mBssid;
	private final Ssid mSsid;
	private final TProfileCreator mCreator;
	private final TProfileModifier mModifier;
	private final TEncMode mEncMode;
	/**
	 * Stored and returned as passed; this class does not check it against the CNR or BSSID.
	 */
	private final long mConnectionId;

	public ProfileChange(long localTimeMs, TProfileChange profileChange, long cnr, Bssid bssid, Ssid ssid,
			TProfileCreator creator, TProfileModifier modifier, TEncMode encMode, long connectionId)
	{
		super(TCode.EProfileChange, localTimeMs);
		mProfileChange = profileChange;
		mCnr = cnr;
		mBssid = bssid;
		mSsid = ssid;
		mCreator = creator;
		mModifier = modifier;
		mEncMode = encMode;
		mConnectionId = connectionId;
	}

	public TRecType RecType()
	{
		// Only PFC_PROFILE_REMOVED gives RTP_WIFI_PROFILE_REMOVED. Every other TProfileChange
		// value gives RTP_WIFI_PROFILE_CREATED, and so does null, since == does not dereference.
		return mProfileChange == TProfileChange.PFC_PROFILE_REMOVED ? TRecType.RTP_WIFI_PROFILE_REMOVED
				: TRecType.RTP_WIFI_PROFILE_CREATED;
	}

	public long GetCnr()
	{
		return mCnr;
	}

	public Bssid GetBssid()
	{
		return mBssid;
	}

	public Ssid GetSsid()
	{
		return mSsid;
	}

	public TProfileCreator GetCreator()
	{
		return mCreator;
	}

	public TProfileModifier GetModifier()
	{
		return mModifier;
	}

	public TEncMode GetEncMode()
	{
		return mEncMode;
	}

	public long GetConnectionId()
	{
		return mConnectionId;
	}
}
