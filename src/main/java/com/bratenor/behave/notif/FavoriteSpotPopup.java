/*
 * Notification coded EFavoriteSpotPopup that adds nothing to CnrEventBase; the CNR, BSSID and SSID
 * identify the access point.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.Bssid;
import com.bratenor.util.behave.notif.TCode;
import com.bratenor.util.types.Ssid;

/**
 * The favorite spot popup was shown for the given access point.
 */
public class FavoriteSpotPopup extends CnrEventBase
{
	public FavoriteSpotPopup(long localTimeMs, long cnr, Bssid bssid, Ssid ssid)
	{
		super(TCode.EFavoriteSpotPopup, localTimeMs, cnr, bssid, ssid);
	}
}
