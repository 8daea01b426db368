/*
 * Read-only snapshot of one Wi-Fi scan state: candidate and scanned counts, best and connected
 * grades, connection filter, the connected point's costs and network id, the CnrScan list and the
 * last scan time.
 */
package com.bratenor.behave;

import com.bratenor.types.hes.TConnFilter;

import java.util.ArrayList;

import wefi.cl.CnrScan;

/**
 * A snapshot of the scan and the connected access point, taken at session start.
 */
public interface BehaviorApProviderDataItf
{
	int GetNumWiFiCandidates();

	/**
	 * Access points really scanned, neither aged nor ad-hoc.
	 */
	int GetTotalApAround();

	int GetBestCandidateGrade();

	int GetConnectedGrade();

	TConnFilter GetConnFilter();

	float GetConnectedCapex();

	float GetConnectedOpex();

	int GetConnectedOpnNetworkId();

	ArrayList<CnrScan> GetApList();

	/**
	 * -1 when there is no scan.
	 */
	long GetLastWifiScanTime();
}
