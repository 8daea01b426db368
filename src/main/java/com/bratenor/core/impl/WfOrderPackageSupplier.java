/*
 * Delegates to another WfPackageSupplierItf and reorders only the result of GetPackages;
 * GetCurrentPackage passes through unchanged.
 */
package com.bratenor.core.impl;

import com.bratenor.types.pkg.WfPackageItf;
import com.bratenor.types.pkg.WfPackageSupplierItf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Wraps the platform's package supplier so that the package list comes in a fixed order: the
 * current package first, then the others by name. Reports built from it then list the same
 * packages the same way each time.
 */
public class WfOrderPackageSupplier implements WfPackageSupplierItf
{
	private final WfPackageSupplierItf mSupplier;

	public static WfOrderPackageSupplier Create(WfPackageSupplierItf supplier)
	{
		return new WfOrderPackageSupplier(supplier);
	}

	private WfOrderPackageSupplier(WfPackageSupplierItf supplier)
	{
		mSupplier = supplier;
	}

	@Override
	public WfPackageItf GetCurrentPackage()
	{
		return mSupplier.GetCurrentPackage();
	}

	/** Null when the supplier has no list. */
	@Override
	public ArrayList<WfPackageItf> GetPackages()
	{
		ArrayList<WfPackageItf> packages = mSupplier.GetPackages();
		if (packages == null) {
			return null;
		}
		// Sorts a copy, so the wrapped supplier's own list keeps its order.
		ArrayList<WfPackageItf> ordered = new ArrayList<WfPackageItf>(packages);
		final WfPackageItf current = mSupplier.GetCurrentPackage();
		// The current package comes first, then the rest by name. For example, with current
		// package b, the list [c, b, a] becomes [b, a, c]. The sort is stable, so packages with
		// equal names keep the supplier's order.
		Collections.sort(ordered, new Comparator<WfPackageItf>() {
			@Override
			public int compare(WfPackageItf a, WfPackageItf b)
			{
				boolean aCurrent = IsSame(a, current);
				if (aCurrent != IsSame(b, current)) {
					return aCurrent ? -1 : 1;
				}
				return Name(a).compareTo(Name(b));
			}
		});
		return ordered;
	}

	private static boolean IsSame(WfPackageItf pkg, WfPackageItf current)
	{
		// A null on either side never matches, so when there is no current package the order is by
		// name alone.
		return pkg != null && current != null && pkg.equals(current);
	}

	private static String Name(WfPackageItf pkg)
	{
		// A null package or null name sorts as an empty name, ahead of all others, rather than
		// throwing.
		String name = (pkg == null) ? null : pkg.Name();
		return (name == null) ? "" : name;
	}
}
