/*
 * Holds a batch of behaviour reports for one session: arrays of Wi-Fi, cell, WiMAX and
 * no-connection sessions, plus events and device tags. The sessionId comes from RequestV10. Each
 * array is kept by reference and may be null, empty or any length, and nothing checks that
 * elements are non-null.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ReqBehaviorV10 extends RequestV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Setters store the caller's array and getters return that same array, so changing an element
	 * through either one changes this request.
	 */
	private WifiSession[] wifiSessions;
	private CellSession[] cellSessions;
	private WimaxSession[] wimaxSessions;
	private NoConnSession[] noConnSessions;
	private EventReq[] eventList;
	private DeviceTag[] deviceTags;

	public WifiSession[] getWifiSessions() {
		return wifiSessions;
	}
	public void setWifiSessions(WifiSession[] wifiSessions) {
		this.wifiSessions = wifiSessions;
	}
	public CellSession[] getCellSessions() {
		return cellSessions;
	}
	public void setCellSessions(CellSession[] cellSessions) {
		this.cellSessions = cellSessions;
	}
	public WimaxSession[] getWimaxSessions() {
		return wimaxSessions;
	}
	public void setWimaxSessions(WimaxSession[] wimaxSessions) {
		this.wimaxSessions = wimaxSessions;
	}
	public NoConnSession[] getNoConnSessions() {
		return noConnSessions;
	}
	public void setNoConnSessions(NoConnSession[] noConnSessions) {
		this.noConnSessions = noConnSessions;
	}
	public EventReq[] getEventList() {
		return eventList;
	}
	public void setEventList(EventReq[] eventList) {
		this.eventList = eventList;
	}
	public DeviceTag[] getDeviceTags() {
		return deviceTags;
	}
	public void setDeviceTags(DeviceTag[] deviceTags) {
		this.deviceTags = deviceTags;
	}
	@Override
	public String toString() {
		// Arrays.toString prints a null array as "null" and an empty one as "[]"; otherwise it
		// calls each element's toString, so a long session list produces a long line.
		return "ReqBehaviorV10{" +
				"wifiSessions=" + Arrays.toString(wifiSessions) +
				", cellSessions=" + Arrays.toString(cellSessions) +
				", wimaxSessions=" + Arrays.toString(wimaxSessions) +
				", noConnSessions=" + Arrays.toString(noConnSessions) +
				", eventList=" + Arrays.toString(eventList) +
				", deviceTags=" + Arrays.toString(deviceTags) +
				", " + super.toString() +
				'}';
	}
}
