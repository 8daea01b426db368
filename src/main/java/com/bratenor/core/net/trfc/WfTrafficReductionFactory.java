/*
 * Static access only. The private constructor blocks instances, and GetInstance forwards to
 * WfTrafficReduction.GetInstance.
 */
package com.bratenor.core.net.trfc;

/**
 * Where the rest of the engine gets traffic reduction, once CoreFactory created it.
 */
public class WfTrafficReductionFactory
{
	private WfTrafficReductionFactory()
	{
	}

	public static WfTrafficReductionItf GetInstance()
	{
		return WfTrafficReduction.GetInstance();
	}
}
