/*
 * One element of CellSession's cellSubTechDataList, holding the ints cellSubTech and signal plus
 * five long values, all stored as given with no arithmetic here.
 */
package wefi.cl;

import java.io.Serializable;

public class CellSubTechData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int cellSubTech;
	/**
	 * duration and the counters are long, so totals past the int range fit; this class fixes no
	 * unit for them.
	 */
	private long duration;
	private int signal;
	private long rx;
	private long tx;
	/**
	 * Accessors are named getWAvgRxThrpt and setWAvgRxThrpt; under the JavaBeans rule that keeps
	 * names starting with two capitals, bean tools see the property WAvgRxThrpt, not wAvgRxThrpt.
	 */
	private long wAvgRxThrpt;
	private long wAvgTxThrpt;

	public int getCellSubTech() {
		return cellSubTech;
	}
	public void setCellSubTech(int cellSubTech) {
		this.cellSubTech = cellSubTech;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public long getRx() {
		return rx;
	}
	public void setRx(long rx) {
		this.rx = rx;
	}
	public long getTx() {
		return tx;
	}
	public void setTx(long tx) {
		this.tx = tx;
	}
	public long getWAvgRxThrpt() {
		return wAvgRxThrpt;
	}
	public void setWAvgRxThrpt(long wAvgRxThrpt) {
		this.wAvgRxThrpt = wAvgRxThrpt;
	}
	public long getWAvgTxThrpt() {
		return wAvgTxThrpt;
	}
	public void setWAvgTxThrpt(long wAvgTxThrpt) {
		this.wAvgTxThrpt = wAvgTxThrpt;
	}
	@Override
	public String toString() {
		return "CellSubTechData{" +
				"cellSubTech=" + cellSubTech +
				", duration=" + duration +
				", signal=" + signal +
				", rx=" + rx +
				", tx=" + tx +
				", wAvgRxThrpt=" + wAvgRxThrpt +
				", wAvgTxThrpt=" + wAvgTxThrpt +
				'}';
	}
}
