/*
 * Immutable snapshot that ApMgr fills at session start and the behavior manager reads. It holds
 * counts and grades from the scan, cost figures and identity of the connected access point, the
 * scan entries and the scan time. Create only forwards its arguments, in the same order, to the
 * constructor, so both parameter lists must stay aligned. The scan entry list is kept by
 * reference, not copied.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorApProviderDataItf;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.hes.TConnFilter;

import java.util.ArrayList;

import wefi.cl.CnrScan;

/**
 * The snapshot of the scan and of the connected access point that ApMgr gives the behavior
 * manager when a session starts.
 */
class WfApProvidorData implements BehaviorApProviderDataItf
{
	/**
	 * Number of Wi-Fi access points that were connection candidates in the scan.
	 */
	private final int mNumWiFiCandidates;
	private final int mTotalApAround;
	/**
	 * Grades of the best candidate and of the connected access point, compared by the behavior
	 * manager.
	 */
	private final int mBestCandidateGrade;
	private final int mConnectedGrade;
	private final TConnFilter mConnFilter;
	/**
	 * Cost figures of the connected access point, stored exactly as passed.
	 */
	private final float mConnectedCapex;
	private final float mConnectedOpex;
	private final int mConnectedOpnNetworkId;
	private final BeaconItf mConnectedBeacon;
	/**
	 * Stored as given, so later changes to the caller's list show through GetApList.
	 */
	private final ArrayList<CnrScan> mApList;
	private final CnrScan mBestCnr;
	/**
	 * The time of the last Wi-Fi scan, as the caller measured it.
	 */
	private final long mLastWifiScanTime;

	/**
	 * Several arguments share a type (ints, floats), so a swapped pair would compile without
	 * error.
	 */
	public static WfApProvidorData Create(int numWiFiCandidates, int totalApAround, int bestCandidateGrade,
			int connectedGrade, TConnFilter connFilter, float connectedCapex, float connectedOpex,
			int connectedOpnNetworkId, BeaconItf connectedBeacon, ArrayList<CnrScan> apList, CnrScan bestCnr,
			long lastWifiScanTime)
	{
		return new WfApProvidorData(numWiFiCandidates, totalApAround, bestCandidateGrade, connectedGrade,
				connFilter, connectedCapex, connectedOpex, connectedOpnNetworkId, connectedBeacon, apList,
				bestCnr, lastWifiScanTime);
	}

	private WfApProvidorData(int numWiFiCandidates, int totalApAround, int bestCandidateGrade,
			int connectedGrade, TConnFilter connFilter, float connectedCapex, float connectedOpex,
			int connectedOpnNetworkId, BeaconItf connectedBeacon, ArrayList<CnrScan> apList, CnrScan bestCnr,
			long lastWifiScanTime)
	{
		mNumWiFiCandidates = numWiFiCandidates;
		mTotalApAround = totalApAround;
		mBestCandidateGrade = bestCandidateGrade;
		mConnectedGrade = connectedGrade;
		mConnFilter = connFilter;
		mConnectedCapex = connectedCapex;
		mConnectedOpex = connectedOpex;
		mConnectedOpnNetworkId = connectedOpnNetworkId;
		mConnectedBeacon = connectedBeacon;
		mApList = apList;
		mBestCnr = bestCnr;
		mLastWifiScanTime = lastWifiScanTime;
	}

	@Override
	public int GetNumWiFiCandidates()
	{
		return mNumWiFiCandidates;
	}

	@Override
	public int GetTotalApAround()
	{
		return mTotalApAround;
	}

	@Override
	public int GetBestCandidateGrade()
	{
		return mBestCandidateGrade;
	}

	@Override
	public int GetConnectedGrade()
	{
		return mConnectedGrade;
	}

	@Override
	public TConnFilter GetConnFilter()
	{
		return mConnFilter;
	}

	@Override
	public float GetConnectedCapex()
	{
		return mConnectedCapex;
	}

	@Override
	public float GetConnectedOpex()
	{
		return mConnectedOpex;
	}

	@Override
	public int GetConnectedOpnNetworkId()
	{
		return mConnectedOpnNetworkId;
	}

	/** The connected access point as a beacon, or null. */
	public BeaconItf GetConnectedBeacon()
	{
		return mConnectedBeacon;
	}

	@Override
	public ArrayList<CnrScan> GetApList()
	{
		// The same list the snapshot was built with, not a copy.
		return mApList;
	}

	/** The scan entry of the best candidate, or null. */
	public CnrScan GetBestCnr()
	{
		return mBestCnr;
	}

	@Override
	public long GetLastWifiScanTime()
	{
		return mLastWifiScanTime;
	}
}
