/*
 * Reports one step of a Wi-Fi connection as a TWifiConnectPhase paired with the AccessPointItf
 * being joined, under TCode.EWifiConnectPhase.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.TWifiConnectPhase;
import com.bratenor.util.behave.notif.TCode;

/**
 * The Wi-Fi connection entered a new phase (associating, obtaining IP, connected...).
 */
public class WifiConnectPhase extends BaseNotif
{
	private final AccessPointItf mAp;
	private final TWifiConnectPhase mConnectPhase;

	public WifiConnectPhase(long localTimeMs, AccessPointItf ap, TWifiConnectPhase connectPhase)
	{
		super(TCode.EWifiConnectPhase, localTimeMs);
		// The access point is held by reference as passed, and nothing checks that the phase fits
		// it.
		mAp = ap;
		mConnectPhase = connectPhase;
	}

	public AccessPointItf GetAp()
	{
		return mAp;
	}

	public TWifiConnectPhase ConnectPhase()
	{
		return mConnectPhase;
	}
}
