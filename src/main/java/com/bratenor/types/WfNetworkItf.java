/*
 * Gives Wi-Fi access points and cells one shared view, so they can be ranked together by
 * connection type, grade, rank and reselect count.
 */
package com.bratenor.types;

import com.bratenor.types.hes.TConnType;

/**
 * A network the engine can rank: a Wi-Fi access point or a cell.
 */
public interface WfNetworkItf
{
	TConnType GetConnType();

	int GetPriorityGrade();

	/**
	 * Rank among the networks sorted by priority, starting at 0.
	 */
	int GetPriorityIndex();

	/**
	 * Number of ranked networks that are substantially better than this one.
	 */
	int GetNumReselectRecommendations();
}
