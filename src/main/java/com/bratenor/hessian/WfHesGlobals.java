/*
 * A single static slot shared by the whole process, written by SetFactory and read by GetFactory.
 */
package com.bratenor.hessian;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Holds the platform's Hessian factory. GetFactory fails while none is set (before the engine
 * sets it, or after SetFactory(null) on stop).
 */
public class WfHesGlobals
{
	private static WfHesFactoryItf mFactory;

	public static void SetFactory(WfHesFactoryItf factory)
	{
		mFactory = factory;
	}

	public static WfHesFactoryItf GetFactory() throws WfException
	{
		// Read once into a local, so a SetFactory(null) between the check and the return cannot
		// yield null.
		WfHesFactoryItf factory = mFactory;
		if (factory == null)
			throw new WfException("Hessian factory was not set");
		return factory;
	}
}
