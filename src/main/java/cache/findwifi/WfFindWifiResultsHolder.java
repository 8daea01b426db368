/*
 * Plain carrier built by Create. Its public fields are read directly by callers, and the list is
 * stored as given, not copied.
 */
package cache.findwifi;

import find.TFindWifiResultType;

import java.util.ArrayList;

/**
 * The records a local find-wifi search found, and how fresh they are.
 */
public class WfFindWifiResultsHolder
{
	public ArrayList<WfWifiPlaceRecord> mResults;
	public TFindWifiResultType mResultType;

	public static WfFindWifiResultsHolder Create(ArrayList<WfWifiPlaceRecord> results, TFindWifiResultType resultType)
	{
		return new WfFindWifiResultsHolder(results, resultType);
	}

	private WfFindWifiResultsHolder(ArrayList<WfWifiPlaceRecord> results, TFindWifiResultType resultType)
	{
		mResults = results;
		mResultType = resultType;
	}
}
