/*
 * Records one connection session as a flat set of counters, costs and state codes on top of
 * BaseSession, with one getter and setter per field and no computation inside the class. The rx/tx
 * values come in several families: totals, increments, start and end absolute readings, negative
 * and positive deltas, and two wefi-prefixed pairs. Each is an independent field, so nothing here
 * derives one from another or keeps them consistent, and whoever fills the object must set each
 * one. Two fields hold other records of this package, a NetQuality and a CnrScan, and both are
 * null until set.
 */
package wefi.cl;

import java.io.Serializable;

public class ConnSession extends BaseSession implements Serializable {
	/**
	 * This id covers only the fields declared here; BaseSession's state is written during
	 * serialization only if that class is Serializable itself.
	 */
	private static final long serialVersionUID = 1L;
	private byte disconnectReason;
	private int connectedGrade;
	private long rx;
	private long tx;
	private int usedApi;
	private long incRx;
	private long incTx;
	/**
	 * The start and end absolute readings are never subtracted in this class; for example,
	 * startAbsRx 1000 and endAbsRx 1500 leave incRx and posDeltaRx at whatever was set, which is 0
	 * by default.
	 */
	private long startAbsRx;
	private long startAbsTx;
	private long endAbsRx;
	private long endAbsTx;
	private long negDeltaRx;
	private long negDeltaTx;
	private long posDeltaRx;
	private long posDeltaTx;
	private long wefiRx;
	private long wefiTx;
	private long wefiEngRx;
	private long wefiEngTx;
	/**
	 * quality and bestCandidateGradeCnr are shared references: the setter keeps the given object,
	 * so later changes to that object show through this session.
	 */
	private NetQuality quality;
	/**
	 * Costs are doubles, so toString prints them in Java's double form, for example 0.0 when unset
	 * or 1.0E-4 for a value of 0.0001.
	 */
	private double capexTrafficCost;
	private double opexTrafficCost;
	private int opnNetworkId;
	private int serverTalkStatus;
	private CnrScan bestCandidateGradeCnr;
	private int bestCandidateType;
	private byte inetState;
	/**
	 * createExtraVirtualSessions is a plain flag with no effect inside this class; its getter uses
	 * the get prefix, which JavaBeans also accepts for a primitive boolean.
	 */
	private boolean createExtraVirtualSessions;

	public byte getDisconnectReason() {
		return disconnectReason;
	}
	public void setDisconnectReason(byte disconnectReason) {
		this.disconnectReason = disconnectReason;
	}
	public int getConnectedGrade() {
		return connectedGrade;
	}
	public void setConnectedGrade(int connectedGrade) {
		this.connectedGrade = connectedGrade;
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
	public int getUsedApi() {
		return usedApi;
	}
	public void setUsedApi(int usedApi) {
		this.usedApi = usedApi;
	}
	public long getIncRx() {
		return incRx;
	}
	public void setIncRx(long incRx) {
		this.incRx = incRx;
	}
	public long getIncTx() {
		return incTx;
	}
	public void setIncTx(long incTx) {
		this.incTx = incTx;
	}
	public long getStartAbsRx() {
		return startAbsRx;
	}
	public void setStartAbsRx(long startAbsRx) {
		this.startAbsRx = startAbsRx;
	}
	public long getStartAbsTx() {
		return startAbsTx;
	}
	public void setStartAbsTx(long startAbsTx) {
		this.startAbsTx = startAbsTx;
	}
	public long getEndAbsRx() {
		return endAbsRx;
	}
	public void setEndAbsRx(long endAbsRx) {
		this.endAbsRx = endAbsRx;
	}
	public long getEndAbsTx() {
		return endAbsTx;
	}
	public void setEndAbsTx(long endAbsTx) {
		this.endAbsTx = endAbsTx;
	}
	public long getNegDeltaRx() {
		return negDeltaRx;
	}
	public void setNegDeltaRx(long negDeltaRx) {
		this.negDeltaRx = negDeltaRx;
	}
	public long getNegDeltaTx() {
		return negDeltaTx;
	}
	public void setNegDeltaTx(long negDeltaTx) {
		this.negDeltaTx = negDeltaTx;
	}
	public long getPosDeltaRx() {
		return posDeltaRx;
	}
	public void setPosDeltaRx(long posDeltaRx) {
		this.posDeltaRx = posDeltaRx;
	}
	public long getPosDeltaTx() {
		return posDeltaTx;
	}
	public void setPosDeltaTx(long posDeltaTx) {
		this.posDeltaTx = posDeltaTx;
	}
	public long getWefiRx() {
		return wefiRx;
	}
	public void setWefiRx(long wefiRx) {
		this.wefiRx = wefiRx;
	}
	public long getWefiTx() {
		return wefiTx;
	}
	public void setWefiTx(long wefiTx) {
		this.wefiTx = wefiTx;
	}
	public long getWefiEngRx() {
		return wefiEngRx;
	}
	public void setWefiEngRx(long wefiEngRx) {
		this.wefiEngRx = wefiEngRx;
	}
	public long getWefiEngTx() {
		return wefiEngTx;
	}
	public void setWefiEngTx(long wefiEngTx) {
		this.wefiEngTx = wefiEngTx;
	}
	public NetQuality getQuality() {
		return quality;
	}
	public void setQuality(NetQuality quality) {
		this.quality = quality;
	}
	public double getCapexTrafficCost() {
		return capexTrafficCost;
	}
	public void setCapexTrafficCost(double capexTrafficCost) {
		this.capexTrafficCost = capexTrafficCost;
	}
	public double getOpexTrafficCost() {
		return opexTrafficCost;
	}
	public void setOpexTrafficCost(double opexTrafficCost) {
		this.opexTrafficCost = opexTrafficCost;
	}
	public int getOpnNetworkId() {
		return opnNetworkId;
	}
	public void setOpnNetworkId(int opnNetworkId) {
		this.opnNetworkId = opnNetworkId;
	}
	public int getServerTalkStatus() {
		return serverTalkStatus;
	}
	public void setServerTalkStatus(int serverTalkStatus) {
		this.serverTalkStatus = serverTalkStatus;
	}
	public CnrScan getBestCandidateGradeCnr() {
		return bestCandidateGradeCnr;
	}
	public void setBestCandidateGradeCnr(CnrScan bestCandidateGradeCnr) {
		this.bestCandidateGradeCnr = bestCandidateGradeCnr;
	}
	public int getBestCandidateType() {
		return bestCandidateType;
	}
	public void setBestCandidateType(int bestCandidateType) {
		this.bestCandidateType = bestCandidateType;
	}
	public byte getInetState() {
		return inetState;
	}
	public void setInetState(byte inetState) {
		this.inetState = inetState;
	}
	public boolean getCreateExtraVirtualSessions() {
		return createExtraVirtualSessions;
	}
	public void setCreateExtraVirtualSessions(boolean createExtraVirtualSessions) {
		this.createExtraVirtualSessions = createExtraVirtualSessions;
	}
	@Override
	public String toString() {
		// This class's fields come first and super.toString() is appended last inside the braces,
		// so BaseSession's text ends up nested at the tail of the output. The nested quality and
		// bestCandidateGradeCnr print through their own toString, or as null when unset.
		return "ConnSession{" +
				"disconnectReason=" + disconnectReason +
				", connectedGrade=" + connectedGrade +
				", rx=" + rx +
				", tx=" + tx +
				", usedApi=" + usedApi +
				", incRx=" + incRx +
				", incTx=" + incTx +
				", startAbsRx=" + startAbsRx +
				", startAbsTx=" + startAbsTx +
				", endAbsRx=" + endAbsRx +
				", endAbsTx=" + endAbsTx +
				", negDeltaRx=" + negDeltaRx +
				", negDeltaTx=" + negDeltaTx +
				", posDeltaRx=" + posDeltaRx +
				", posDeltaTx=" + posDeltaTx +
				", wefiRx=" + wefiRx +
				", wefiTx=" + wefiTx +
				", wefiEngRx=" + wefiEngRx +
				", wefiEngTx=" + wefiEngTx +
				", quality=" + quality +
				", capexTrafficCost=" + capexTrafficCost +
				", opexTrafficCost=" + opexTrafficCost +
				", opnNetworkId=" + opnNetworkId +
				", serverTalkStatus=" + serverTalkStatus +
				", bestCandidateGradeCnr=" + bestCandidateGradeCnr +
				", bestCandidateType=" + bestCandidateType +
				", inetState=" + inetState +
				", createExtraVirtualSessions=" + createExtraVirtualSessions +
				", " + super.toString() +
				'}';
	}
}
