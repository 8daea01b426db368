/*
 * Carries one Wi-Fi scan's access points under TCode.EScanReceived, together with the local time
 * in milliseconds.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.behave.notif.TCode;
import java.util.ArrayList;

/**
 * Wi-Fi scan results.
 */
public class ScanReceived extends BaseNotif
{
	private final ArrayList<AccessPointItf> mApList;

	public ScanReceived(long localTimeMs, ArrayList<AccessPointItf> apList)
	{
		super(TCode.EScanReceived, localTimeMs);
		// The list is stored by reference, not copied, so later changes by the caller show through
		// GetApList.
		mApList = apList;
	}

	public ArrayList<AccessPointItf> GetApList()
	{
		return mApList;
	}
}
