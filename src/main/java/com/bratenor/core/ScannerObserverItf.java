/*
 * Callback that hands one scan's outcome to an observer, together with the trigger that started
 * that scan.
 */
package com.bratenor.core;

import com.bratenor.core.type.TScanTrigger;
import com.bratenor.types.BeaconItf;
import com.bratenor.types.WfCellItf;

import java.util.ArrayList;

/**
 * Receives scan results: the beacons seen, or null, and the serving cell's data, or null.
 */
public interface ScannerObserverItf
{
	void Scanner_OnResults(TScanTrigger trigger, ArrayList<BeaconItf> beacons, WfCellItf cellData);
}
