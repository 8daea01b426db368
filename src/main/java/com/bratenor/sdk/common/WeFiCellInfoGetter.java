package com.bratenor.sdk.common;

import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * Read access to the cellular state the OS reported (see WeFiCellInfo); only the cell quality,
 * which the engine computes, is written through it.
 */
public interface WeFiCellInfoGetter
{
	String getApn();

	String getCurrentNetworkOperatorId();

	String getCurrentNetworkOperatorName();

	String getSubscriberId();

	GsmCellLocation getGsmCellIdentity();

	CdmaCellLocation getCdmaCellIdentity();

	WeFiCellDataState getCellDataState();

	WeFiCellDataActivity getCellDataActivity();

	WeFiCellServiceState getCellServiceState();

	WeFiCellPhoneType getCellPhoneType();

	WeFiCellRoamingType getCellRoamingType();

	int getCellType();

	int getRssi();

	int getBer();

	int getEcio();

	boolean isDataAvailable();

	void setQuality(int quality);

	/**
	 * Copies every value into other.
	 */
	void shallowCloneInto(WeFiCellInfo other);
}
