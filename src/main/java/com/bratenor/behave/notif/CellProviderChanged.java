/*
 * Immutable notification coded ECellProviderChanged whose flag tells the receiver whether the
 * roaming type changed together with the provider.
 */
package com.bratenor.behave.notif;

import com.bratenor.util.behave.notif.TCode;

/**
 * The cell provider changed; tells whether the roaming type changed with it.
 */
public class CellProviderChanged extends BaseNotif
{
	private final boolean mRoamingTypeChanged;

	public CellProviderChanged(long localTimeMs, boolean roamingTypeChanged)
	{
		super(TCode.ECellProviderChanged, localTimeMs);
		mRoamingTypeChanged = roamingTypeChanged;
	}

	public boolean RoamingTypeChanged()
	{
		return mRoamingTypeChanged;
	}
}
