/*
 * Created only through Create, which calls Init with the traffic reduction before the observer is
 * returned. SetConfigValue maps the path to an interval type. A path that maps to none makes the
 * lookup throw WfException, which is logged at debug level, and the value is dropped.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Applies a changed interval under /wefi/runtime/traffic_reduction/intervals. Names that are no
 * interval are ignored.
 */
class WfTrafficReductionIntervalsConfigObserver extends WfTrafficReductionConfigObserver
{
	public static WfTrafficReductionIntervalsConfigObserver Create(WfTrafficReduction trafficReduction)
	{
		WfTrafficReductionIntervalsConfigObserver obs = new WfTrafficReductionIntervalsConfigObserver();
		obs.Init(trafficReduction);
		return obs;
	}

	private WfTrafficReductionIntervalsConfigObserver()
	{
	}

	@Override
	void SetConfigValue(final String configPath, int int32Val)
	{
		TTrafficReductionIntervals type;
		try {
			type = WfTrafficReductionConfigStr.StringToItervalType(configPath);
		} catch (WfException e) {
			WfLog.Debug(module, "Not a traffic interval: " + configPath);
			return;
		}
		// Reached only with a mapped type, so SetInterval never gets an unknown name.
		mTrafficReduction.SetInterval(type, int32Val);
	}
}
