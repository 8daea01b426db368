/*
 * Callbacks through which WfCellMgr reports cellular events: a new connection, a lost network, the
 * decision to stay connected, data changes between scans and network type changes.
 */
package com.bratenor.core.impl;

import com.bratenor.types.hes.TCellNetworkType;

/**
 * Told by WfCellMgr about the cellular connection.
 */
public interface WfCellMgrObserverItf
{
	void CellMgr_OnCellConnected();
	void CellMgr_OnCellNetworkDisconnected();
	void CellMgr_OnDecidedToStayConnected();
	/** The cell data changed between scans. */
	void CellMgr_OnDataChangedOutOfScan();
	void CellMgr_OnNetworkTypeChanged(TCellNetworkType oldCellNetworkType, TCellNetworkType newCellNetworkType);
}
