/*
 * Read-only view of one found network: SSID, encryption, category and captive flag, optional OPN
 * and venue data, creation time, and the stored record behind it.
 */
package find;

import cache.findwifi.WfWifiPlaceRecord;

import com.bratenor.types.hes.TCategory;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.opn.WfOpnWifiItf;

/**
 * A Wi-Fi network that a find-wifi search found.
 */
public interface WfWifiPlaceItf
{
	String GetSsid();

	TEncMode GetEncMode();

	TCategory GetCategory();

	boolean GetIsCaptive();

	/** The OPN details of the network, null if it is no OPN */
	WfOpnWifiItf GetOpnDetails();

	/** May be null */
	WfVenueItf GetVenue();

	/** GMT time the place was created, in milliseconds */
	long GetCreateTime();

	WfWifiPlaceRecord GetPlaceRecord();
}
