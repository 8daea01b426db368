/*
 * Holds the core library's version string, which is fixed in code; the class has no state and
 * cannot be instantiated.
 */
package com.bratenor.core.impl;

/**
 * What the core library says of itself.
 */
public final class WfCoreMetaData
{
	/** The core's version, major.minor.build.revision. */
	private static final String VERSION = "1.0.0.0";

	private WfCoreMetaData()
	{
	}

	public static String GetVersion()
	{
		return VERSION;
	}
}
