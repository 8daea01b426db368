/*
 * Holds one set of network quality measurements: int readings for bw, latency, signal, Ber, Ecio
 * and link speed, plus long throughput figures, each with a getter and setter. The class computes
 * nothing, so the start, exit, min, max, average and weighted-average variants of a reading are
 * independent fields. Relations among them, for example minSignal <= avgSignal <= maxSignal, hold
 * only if the code that fills them keeps them. ConnSession holds one of these as its quality.
 */
package wefi.cl;

import java.io.Serializable;

public class NetQuality implements Serializable {
	private static final long serialVersionUID = 1L;
	private int bw;
	private int latency;
	/**
	 * Under JavaBeans naming, getWAvgLatency maps to a property called WAvgLatency, because
	 * java.beans.Introspector leaves a name unchanged when its first two letters are capitals; the
	 * same holds for WAvgRxThrpt and WAvgTxThrpt.
	 */
	private int wAvgLatency;
	private int signal;
	private int minSignal;
	private int maxSignal;
	private int exitSignal;
	private int avgSignal;
	/**
	 * Throughput values are longs, while the signal, latency and link speed readings are ints
	 * capped at 2,147,483,647.
	 */
	private long maxRxThrpt;
	private long maxTxThrpt;
	private long wAvgRxThrpt;
	private long wAvgTxThrpt;
	/**
	 * maxRxThrptBytes and maxTxThrptBytes are stored apart from maxRxThrpt and maxTxThrpt, and
	 * nothing here derives one pair from the other.
	 */
	private long maxRxThrptBytes;
	private long maxTxThrptBytes;
	/**
	 * thrptTimeMilli is stored on its own; no rate is computed in this class from it and the byte
	 * counts.
	 */
	private long thrptTimeMilli;
	/**
	 * Each Ber, Ecio and link speed reading has only the variants declared for it; for example,
	 * Ecio has start, exit and min but no max or average, so adding one takes a new field, an
	 * accessor pair and a toString entry.
	 */
	private int startBer;
	private int exitBer;
	private int maxBer;
	private int startEcio;
	private int exitEcio;
	private int minEcio;
	private int startLinkSpeed;
	private int exitLinkSpeed;
	private int minLinkSpeed;
	private int maxLinkSpeed;
	private int avgLinkSpeed;

	public int getBw() {
		return bw;
	}
	public void setBw(int bw) {
		this.bw = bw;
	}
	public int getLatency() {
		return latency;
	}
	public void setLatency(int latency) {
		this.latency = latency;
	}
	public int getWAvgLatency() {
		return wAvgLatency;
	}
	public void setWAvgLatency(int wAvgLatency) {
		this.wAvgLatency = wAvgLatency;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public int getMinSignal() {
		return minSignal;
	}
	public void setMinSignal(int minSignal) {
		this.minSignal = minSignal;
	}
	public int getMaxSignal() {
		return maxSignal;
	}
	public void setMaxSignal(int maxSignal) {
		this.maxSignal = maxSignal;
	}
	public int getExitSignal() {
		return exitSignal;
	}
	public void setExitSignal(int exitSignal) {
		this.exitSignal = exitSignal;
	}
	public int getAvgSignal() {
		return avgSignal;
	}
	public void setAvgSignal(int avgSignal) {
		this.avgSignal = avgSignal;
	}
	public long getMaxRxThrpt() {
		return maxRxThrpt;
	}
	public void setMaxRxThrpt(long maxRxThrpt) {
		this.maxRxThrpt = maxRxThrpt;
	}
	public long getMaxTxThrpt() {
		return maxTxThrpt;
	}
	public void setMaxTxThrpt(long maxTxThrpt) {
		this.maxTxThrpt = maxTxThrpt;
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
	public long getMaxRxThrptBytes() {
		return maxRxThrptBytes;
	}
	public void setMaxRxThrptBytes(long maxRxThrptBytes) {
		this.maxRxThrptBytes = maxRxThrptBytes;
	}
	public long getMaxTxThrptBytes() {
		return maxTxThrptBytes;
	}
	public void setMaxTxThrptBytes(long maxTxThrptBytes) {
		this.maxTxThrptBytes = maxTxThrptBytes;
	}
	public long getThrptTimeMilli() {
		return thrptTimeMilli;
	}
	public void setThrptTimeMilli(long thrptTimeMilli) {
		this.thrptTimeMilli = thrptTimeMilli;
	}
	public int getStartBer() {
		return startBer;
	}
	public void setStartBer(int startBer) {
		this.startBer = startBer;
	}
	public int getExitBer() {
		return exitBer;
	}
	public void setExitBer(int exitBer) {
		this.exitBer = exitBer;
	}
	public int getMaxBer() {
		return maxBer;
	}
	public void setMaxBer(int maxBer) {
		this.maxBer = maxBer;
	}
	public int getStartEcio() {
		return startEcio;
	}
	public void setStartEcio(int startEcio) {
		this.startEcio = startEcio;
	}
	public int getExitEcio() {
		return exitEcio;
	}
	public void setExitEcio(int exitEcio) {
		this.exitEcio = exitEcio;
	}
	public int getMinEcio() {
		return minEcio;
	}
	public void setMinEcio(int minEcio) {
		this.minEcio = minEcio;
	}
	public int getStartLinkSpeed() {
		return startLinkSpeed;
	}
	public void setStartLinkSpeed(int startLinkSpeed) {
		this.startLinkSpeed = startLinkSpeed;
	}
	public int getExitLinkSpeed() {
		return exitLinkSpeed;
	}
	public void setExitLinkSpeed(int exitLinkSpeed) {
		this.exitLinkSpeed = exitLinkSpeed;
	}
	public int getMinLinkSpeed() {
		return minLinkSpeed;
	}
	public void setMinLinkSpeed(int minLinkSpeed) {
		this.minLinkSpeed = minLinkSpeed;
	}
	public int getMaxLinkSpeed() {
		return maxLinkSpeed;
	}
	public void setMaxLinkSpeed(int maxLinkSpeed) {
		this.maxLinkSpeed = maxLinkSpeed;
	}
	public int getAvgLinkSpeed() {
		return avgLinkSpeed;
	}
	public void setAvgLinkSpeed(int avgLinkSpeed) {
		this.avgLinkSpeed = avgLinkSpeed;
	}
	@Override
	public String toString() {
		// Every field is printed in declaration order as name=value; a new field appears in the
		// output only if it is added here as well.
		return "NetQuality{" +
				"bw=" + bw +
				", latency=" + latency +
				", wAvgLatency=" + wAvgLatency +
				", signal=" + signal +
				", minSignal=" + minSignal +
				", maxSignal=" + maxSignal +
				", exitSignal=" + exitSignal +
				", avgSignal=" + avgSignal +
				", maxRxThrpt=" + maxRxThrpt +
				", maxTxThrpt=" + maxTxThrpt +
				", wAvgRxThrpt=" + wAvgRxThrpt +
				", wAvgTxThrpt=" + wAvgTxThrpt +
				", maxRxThrptBytes=" + maxRxThrptBytes +
				", maxTxThrptBytes=" + maxTxThrptBytes +
				", thrptTimeMilli=" + thrptTimeMilli +
				", startBer=" + startBer +
				", exitBer=" + exitBer +
				", maxBer=" + maxBer +
				", startEcio=" + startEcio +
				", exitEcio=" + exitEcio +
				", minEcio=" + minEcio +
				", startLinkSpeed=" + startLinkSpeed +
				", exitLinkSpeed=" + exitLinkSpeed +
				", minLinkSpeed=" + minLinkSpeed +
				", maxLinkSpeed=" + maxLinkSpeed +
				", avgLinkSpeed=" + avgLinkSpeed +
				'}';
	}
}
