/*
 * Plain holder for five arrays of session records, one per connection kind: Wi-Fi, cellular,
 * WiMAX, no connection and other. Each array is set and read whole.
 */
package com.bratenor.engine;

import wefi.cl.CellSession;
import wefi.cl.NoConnSession;
import wefi.cl.OtherConnSession;
import wefi.cl.WifiSession;
import wefi.cl.WimaxSession;

/**
 * Package-private, so only the engine package builds or reads it.
 */
class MeasurementsObject {
	/**
	 * Setters store the given array itself and getters return that same array, so later changes to
	 * its elements show through; every field is null until its setter runs.
	 */
	private WifiSession[] m_wifiSessions;
	private CellSession[] m_cellSessions;
	private WimaxSession[] m_wimaxSessions;
	private NoConnSession[] m_noConnectionSessions;
	private OtherConnSession[] m_otherConnectionSessions;
	
	
	public WifiSession[] getWifiSessions() {
		return m_wifiSessions;
	}
	public void setWifiSessions(WifiSession[] wifiSessions) {
		this.m_wifiSessions = wifiSessions;
	}
	public CellSession[] getCellSessions() {
		return m_cellSessions;
	}
	public void setCellSessions(CellSession[] cellSessions) {
		this.m_cellSessions = cellSessions;
	}
	public WimaxSession[] getWimaxSessions() {
		return m_wimaxSessions;
	}
	public void setWimaxSessions(WimaxSession[] wimaxSessions) {
		this.m_wimaxSessions = wimaxSessions;
	}
	public NoConnSession[] getNoConnSessions() {
		return m_noConnectionSessions;
	}
	public void setNoConnectionSessions(NoConnSession[] noConnectionSessions) {
		this.m_noConnectionSessions = noConnectionSessions;
	}
	public OtherConnSession[] getOtherConnSessions() {
		return m_otherConnectionSessions;
	}
	public void setOtherConnSessions(OtherConnSession[] otherConnectionSessions) {
		this.m_otherConnectionSessions = otherConnectionSessions;
	}
	
	
}
