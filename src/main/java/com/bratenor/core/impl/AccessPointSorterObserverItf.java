/*
 * Callback from the AP sorter that fires when a config value it sorts by changes.
 */
package com.bratenor.core.impl;

/**
 * Told by the AP sorter when a config value it sorts by changed.
 */
public interface AccessPointSorterObserverItf
{
	void AccessPointSorter_OnParamsChanged();
}
