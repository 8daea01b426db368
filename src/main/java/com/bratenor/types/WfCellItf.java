/*
 * Describes the serving cell through one wide read-only surface. It covers the technology,
 * sub-technology, roaming type, signal, APN and subscriber data, and identifiers grouped under
 * GSM, CDMA, LTE and NR getters. An attached OPN record is the one part that can be replaced after
 * creation.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.opn.WfOpnCellItf;

/**
 * The cell the device is registered on.
 */
public interface WfCellItf extends WfNetworkItf
{
	String GetName();

	TCellTech GetTech();

	/**
	 * The device's network type number (see TCellSubTech).
	 */
	int GetSubTech();

	TCellNetworkType GetNetworkType();

	boolean IsCellAround();

	boolean IsDataAvailable();

	int GetRssi_dBm();

	String GetApn();

	String GetSubscriberId();

	int GetTelephonyDisplayInfo();

	int[] GetCellBandwidths();

	int GetGsmMcc();

	int GetGsmMnc();

	String GetGsmMccString();

	String GetGsmMncString();

	int GetGsmPlmn();

	int GetGsmLac();

	int GetGsmCid();

	int GetGsmPsc();

	int GetGsmArfcn();

	int GetGsmBsic();

	int GetCdmaSid();

	int GetCdmaNid();

	int GetCdmaBsid();

	int GetCdmaLat();

	int GetCdmaLong();

	int GetLteMcc();

	int GetLteMnc();

	int GetLtePlmn();

	int GetLteTac();

	int GetLteCid();

	int GetLtePci();

	int GetLteEarfcn();

	int GetLteBandwidth();

	int[] GetLteBands();

	int GetLteRsrp();

	int GetLteRsrq();

	int GetLteRssnr();

	int GetNrArfcn();

	int[] GetNrBands();

	Wf3rdPartyInfoItf Get3rdPartyInfo();

	WfOpnCellItf GetOpn();

	/**
	 * The only mutator on this interface; the OPN record is the one part an implementation must
	 * let callers swap.
	 */
	void SetOpn(WfOpnCellItf opn);
}
