/*
 * Groups ApplicationTraffic entries under TCode.ETrafficApplications and keeps WeFi's entry in its
 * own field, outside the list.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.util.behave.notif.TCode;
import java.util.ArrayList;

/**
 * Per-application traffic counters, with WeFi's own traffic apart.
 */
public class TrafficApplications extends BaseNotif
{
	private final ArrayList<ApplicationTraffic> mApplications;
	private final ApplicationTraffic mWefiTraffic;

	public TrafficApplications(long localTimeMs, ArrayList<ApplicationTraffic> applications, ApplicationTraffic wefiTraffic)
	{
		super(TCode.ETrafficApplications, localTimeMs);
		// The list and the entry are both stored by reference, so changes the caller makes after
		// construction show through Applications and WefiTraffic.
		mApplications = applications;
		mWefiTraffic = wefiTraffic;
	}

	public ArrayList<ApplicationTraffic> Applications()
	{
		return mApplications;
	}

	public ApplicationTraffic WefiTraffic()
	{
		return mWefiTraffic;
	}
}
