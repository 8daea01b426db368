/*
 * Declares the cell manager on top of WfCellDataSupplierItf. Its Notify methods report cell
 * changes, each stamped with a long time and the affected cell. SetCellConnected and
 * SetCellDisconnected bracket a connection, whose state the query methods read back.
 */
package com.bratenor.core;

import com.bratenor.behave.Traffic;
import com.bratenor.types.WfCellDataSupplierItf;
import com.bratenor.types.WfCellItf;

public interface WfCellMgrItf extends WfCellDataSupplierItf
{
	void NotifyCellAroundChanged (long now, final WfCellItf wfCell);
    void NotifyCellTechChanged (long now, final WfCellItf wfCell, long newCellTech, long newCellCoverage,int maxSupportedLevel);
    void NotifyCellIdChanged (long now, final WfCellItf wfCell, long newCellId, long newLac);
    void NotifyRssiChanged (long now, final WfCellItf wfCell, int newRssi, int checkLevel);
    void NotifyCellProviderChanged (long now, final WfCellItf wfCell, boolean isNewProvider);
    void SetCellConnected(WfCellItf wfCell, final Traffic trafficRef);
    void SetCellDisconnected();
    void DecidedToStayConnected();
    WfCellItf GetConnectedCell();
    boolean IsCellConnected();
    boolean IsPacketDataAvailable();
    boolean IsDecidedToStayConnected();
}
