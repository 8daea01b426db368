/*
 * Differs from the intervals observer in how an unknown name shows up. StringToLimitType returns
 * TRL_NUMBER_OF_VALUES instead of throwing, and that value is checked before SetLimit is called.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.logger.WfLog;

/**
 * Applies a changed limit under /wefi/runtime/traffic_reduction/limits. Names that are no limit
 * are ignored.
 */
class WfTrafficReductionLimitsConfigObserver extends WfTrafficReductionConfigObserver
{
	public static WfTrafficReductionLimitsConfigObserver Create(WfTrafficReduction trafficReduction)
	{
		WfTrafficReductionLimitsConfigObserver obs = new WfTrafficReductionLimitsConfigObserver();
		obs.Init(trafficReduction);
		return obs;
	}

	private WfTrafficReductionLimitsConfigObserver()
	{
	}

	@Override
	void SetConfigValue(final String configPath, int int32Val)
	{
		TTrafficReductionLimits type = WfTrafficReductionConfigStr.StringToLimitType(configPath);
		// TRL_NUMBER_OF_VALUES is the no-match answer here and is never passed on as a real limit.
		if (type == TTrafficReductionLimits.TRL_NUMBER_OF_VALUES) {
			WfLog.Debug(module, "Not a traffic limit: " + configPath);
			return;
		}
		mTrafficReduction.SetLimit(type, int32Val);
	}
}
