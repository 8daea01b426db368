/*
 * Declares the part of WeFiCellInfo that consumers read. It adds setQuality so the engine can
 * store the quality it computes, and shallowCloneInto so code holding only this interface can copy
 * the state into a concrete WeFiCellInfo.
 */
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

	/**
	 * The operator (PLMN: MCC and MNC) of the registered network as a number, -1 when unknown.
	 */
	int getCurrentNetworkOperatorId();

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

	/**
	 * WeFiCellInfo just stores the value; its getQuality getter is not declared in this interface.
	 */
	void setQuality(int quality);

	/**
	 * Copies every value into other.
	 */
	void shallowCloneInto(WeFiCellInfo other);
}
