/*
 * Supplies package descriptions as WfPackageItf: one for the running engine and a list that covers
 * every embedding package.
 */
package com.bratenor.types.pkg;

import java.util.ArrayList;

public interface WfPackageSupplierItf
{
	/**
	 * The package this engine runs for.
	 */
	WfPackageItf GetCurrentPackage();

	/**
	 * Every package on the device that embeds the engine.
	 */
	ArrayList<WfPackageItf> GetPackages();
}
