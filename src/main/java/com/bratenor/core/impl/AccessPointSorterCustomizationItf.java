/*
 * Hook for a carrier rule that keeps chosen access points from being connected.
 */
package com.bratenor.core.impl;

/**
 * A carrier's rule for access points it does not want connected.
 */
public interface AccessPointSorterCustomizationItf
{
	boolean IsAccessPointProhibited(final AccessPoint ap);
}
