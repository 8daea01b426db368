/*
 * Queries the behaviour manager makes of its access-point source. Each single-value accessor
 * answers one question about the connected point or the best candidate.
 * BehaviorApProvider_GetAllData returns the same kinds of values together as one
 * BehaviorApProviderDataItf, so they come from one state and are not read at different moments.
 */
package com.bratenor.behave;

import com.bratenor.types.BeaconItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnFilter;

import java.util.ArrayList;

/**
 * Supplies the behaviour manager with the access points and the connected one.
 */
public interface BehaviorApProviderItf
{
	TConnFilter BehaviorApProvider_GetConnFilter();

	int BehaviorApProvider_GetBestCandidateGrade();

	int BehaviorApProvider_GetConnectedGrade();

	float BehaviorApProvider_GetConnectedCapex();

	float BehaviorApProvider_GetConnectedOpex();

	int BehaviorApProvider_GetConnectedOpnNetworkId();

	BeaconItf BehaviorApProvider_GetConnectedBeacon();

	/**
	 * All the data of one scan state at once.
	 */
	BehaviorApProviderDataItf BehaviorApProvider_GetAllData(boolean resetConnectionFailureCounters);

	ArrayList<AccessPointItf> BehaviorApProvider_GetApList();
}
