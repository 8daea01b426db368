/*
 * Plain holder filled once by Create. Its three public fields are not final, so whoever holds the
 * decision can change it afterwards.
 */
package find;

import cache.findwifi.TPidsState;

/**
 * Where a hybrid search goes, the result type an offline search reports, and the state of the
 * local files it was decided on.
 */
public class WfHybridDecision
{
	public TFindWifiType mFindWifiType;
	public TFindWifiResultType mResultType;
	public TPidsState mPidsState;

	public static WfHybridDecision Create(TFindWifiType findWifiType, TFindWifiResultType resultType, TPidsState pidsState)
	{
		return new WfHybridDecision(findWifiType, resultType, pidsState);
	}

	private WfHybridDecision(TFindWifiType findWifiType, TFindWifiResultType resultType, TPidsState pidsState)
	{
		mFindWifiType = findWifiType;
		mResultType = resultType;
		mPidsState = pidsState;
	}
}
