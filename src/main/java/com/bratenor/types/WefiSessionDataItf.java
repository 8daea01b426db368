/*
 * Every member but Notify is a getter; Notify is the one call that passes state in, a CallState.
 */
package com.bratenor.types;

import com.bratenor.behave.notif.CallState;

/**
 * Device and session facts the platform adds to each measurement session.
 */
public interface WefiSessionDataItf
{
	long GetCallTime();

	long GetSipInitNum();

	long GetSipDropNum();

	long GetSipTotalNum();

	int GetApiLevel();

	long GetElapsedRealTime();

	long GetSrvElapsedRealTime();

	String GetAdId();

	String GetEncFields();

	String GetLocProviderName();

	String GetCarrierNameSim1();

	String GetDisplayNameSim1();

	String GetCarrierNameSim2();

	String GetDisplayNameSim2();

	String GetNetworkOperatorName();

	void Notify(CallState callState);
}
