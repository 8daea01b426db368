/*
 * Groups two MaxTraffic limits, one held as wifi and one as cell; both are null until set, and
 * toString prints each through MaxTraffic's own toString or as null.
 */
package wefi.cl;

import java.io.Serializable;

public class Floodgate implements Serializable {
	private static final long serialVersionUID = 1L;
	private MaxTraffic wifi;
	private MaxTraffic cell;

	public MaxTraffic getWifi() {
		return wifi;
	}
	public void setWifi(MaxTraffic wifi) {
		this.wifi = wifi;
	}
	public MaxTraffic getCell() {
		return cell;
	}
	public void setCell(MaxTraffic cell) {
		this.cell = cell;
	}
	@Override
	public String toString() {
		return "Floodgate{" +
				"wifi=" + wifi +
				", cell=" + cell +
				'}';
	}
}
