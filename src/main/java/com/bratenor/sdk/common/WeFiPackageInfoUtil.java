/*
 * Compares dotted engine versions and drops uninstalled packages from the engine list held by
 * SingleServiceContext, saving that list only when an entry was removed.
 */
package com.bratenor.sdk.common;

import com.bratenor.engine.logic.SingleServiceContext;

import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for the other applications on the device that embed the engine.
 */
public class WeFiPackageInfoUtil
{
	/**
	 * Compares two engine versions ("4.1.22") part by part, numerically; a missing part counts as
	 * 0 and a part that is not a number as -1. A null version is older than any other.
	 *
	 * @return negative when ver1 is older than ver2, 0 when equal, positive when newer
	 */
	public static int compareEngineVersions(String ver1, String ver2)
	{
		if (ver1 == null || ver2 == null)
		{
			// Two nulls give 0 - 0 = 0, so they compare equal; (null, "1") gives 0 - 1 = -1.
			return (ver1 == null ? 0 : 1) - (ver2 == null ? 0 : 1);
		}
		String[] parts1 = ver1.trim().split("\\.");
		String[] parts2 = ver2.trim().split("\\.");
		int len = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < len; i++)
		{
			// The shorter version is padded with 0, so "4.1" equals "4.1.0"; "4.x" gives -1 for x
			// and sorts before "4.0".
			long p1 = (i < parts1.length) ? versionPart(parts1[i]) : 0;
			long p2 = (i < parts2.length) ? versionPart(parts2[i]) : 0;
			if (p1 != p2)
			{
				// Returns -1 or 1 rather than p1 - p2, whose long difference could overflow or not
				// fit in the int result.
				return (p1 < p2) ? -1 : 1;
			}
		}
		return 0;
	}

	private static long versionPart(String part)
	{
		try
		{
			return Long.parseLong(part.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Keeps the list of engines on the device in step with an application change: the engine of an
	 * uninstalled package is dropped from it. An installed or upgraded package announces its engine
	 * itself when it starts.
	 */
	public static void updatePackageStatus(WeFiAppChange appChange, String packageName)
	{
		if (appChange != WeFiAppChange.UNINSTALL || packageName == null)
		{
			return;
		}
		Map<String, WeFiEngineAppInfo> appInfLst = SingleServiceContext.getInstance().getAppInfLst();
		if (appInfLst == null)
		{
			return;
		}
		boolean removed = false;
		for (Iterator<WeFiEngineAppInfo> it = appInfLst.values().iterator(); it.hasNext();)
		{
			WeFiEngineAppInfo appInf = it.next();
			if (appInf != null && packageName.equals(appInf.getPackageName()))
			{
				// Removing through the iterator avoids a ConcurrentModificationException and drops
				// every entry of the package, not just the first.
				it.remove();
				removed = true;
			}
		}
		if (removed)
		{
			SingleServiceContext.getInstance().saveAppInfLst();
		}
	}
}
