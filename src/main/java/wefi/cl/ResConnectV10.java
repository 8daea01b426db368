/*
 * Holds the configuration the server returns on connect. This includes a byte status, a maximum
 * part size, a long cnr, timing thresholds and a monitor flag, a groups string and measurement
 * URLs. It also carries nested objects for the mobile network, site list, log, update, public
 * info, uxt, floodgate and offload settings, plus the ResponseV10 text in toString. Every field is
 * a plain holder with no checks, and nested objects stay null until set. toString inlines each
 * nested object's own text, so one call prints the whole tree.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ResConnectV10 extends ResponseV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A byte status holds -128 to 127 and prints as a signed decimal.
	 */
	private byte status;
	/**
	 * maxPartSize is an unrestricted int, so zero or a negative value is stored as given.
	 */
	private int maxPartSize;
	/**
	 * cnr is a long, while ResRegisterV10 carries cnc as an int; nothing here relates the two.
	 */
	private long cnr;
	/**
	 * dormantSuspensionTime is a long and shortCellSessionDuration an int, and the class fixes no
	 * unit for either.
	 */
	private long dormantSuspensionTime;
	private int shortCellSessionDuration;
	private boolean monitorMode;
	private String groups;
	private String cellBwUrl;
	private String wifiBwUrl;
	private String latencyHost;
	private int trafficGapThreshold;
	/**
	 * The nested response objects stay null until set, and toString prints a null one as the word
	 * null.
	 */
	private MobileNetwork mobileNetwork;
	/**
	 * verSite is stored and returned by reference, and Arrays.toString prints null as "null" and
	 * an empty array as "[]".
	 */
	private VerSite[] verSite;
	private Log log;
	private Update update;
	private PublicInfoRes pub;
	private Uxt uxt;
	private Floodgate floodgate;
	/**
	 * disableOnlineFw also exists on ResAccessV10; the two fields are independent copies, and
	 * nothing keeps them in step.
	 */
	private boolean disableOnlineFw;
	/**
	 * fwLongRange is a double, so toString uses Double.toString: 10000000.0 prints as 1.0E7, while
	 * 1500.0 prints as 1500.0.
	 */
	private double fwLongRange;
	private boolean createExtraVirtualSessions;
	/**
	 * The offload settings stay null until set, and toString then prints offloadConf=null rather
	 * than an OffloadConf block.
	 */
	private OffloadConf offloadConf;

	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public int getMaxPartSize() {
		return maxPartSize;
	}
	public void setMaxPartSize(int maxPartSize) {
		this.maxPartSize = maxPartSize;
	}
	public long getCnr() {
		return cnr;
	}
	public void setCnr(long cnr) {
		this.cnr = cnr;
	}
	public long getDormantSuspensionTime() {
		return dormantSuspensionTime;
	}
	public void setDormantSuspensionTime(long dormantSuspensionTime) {
		this.dormantSuspensionTime = dormantSuspensionTime;
	}
	public int getShortCellSessionDuration() {
		return shortCellSessionDuration;
	}
	public void setShortCellSessionDuration(int shortCellSessionDuration) {
		this.shortCellSessionDuration = shortCellSessionDuration;
	}
	public boolean getMonitorMode() {
		return monitorMode;
	}
	public void setMonitorMode(boolean monitorMode) {
		this.monitorMode = monitorMode;
	}
	public String getGroups() {
		return groups;
	}
	public void setGroups(String groups) {
		this.groups = groups;
	}
	public String getCellBwUrl() {
		return cellBwUrl;
	}
	public void setCellBwUrl(String cellBwUrl) {
		this.cellBwUrl = cellBwUrl;
	}
	public String getWifiBwUrl() {
		return wifiBwUrl;
	}
	public void setWifiBwUrl(String wifiBwUrl) {
		this.wifiBwUrl = wifiBwUrl;
	}
	public String getLatencyHost() {
		return latencyHost;
	}
	public void setLatencyHost(String latencyHost) {
		this.latencyHost = latencyHost;
	}
	public int getTrafficGapThreshold() {
		return trafficGapThreshold;
	}
	public void setTrafficGapThreshold(int trafficGapThreshold) {
		this.trafficGapThreshold = trafficGapThreshold;
	}
	public MobileNetwork getMobileNetwork() {
		return mobileNetwork;
	}
	public void setMobileNetwork(MobileNetwork mobileNetwork) {
		this.mobileNetwork = mobileNetwork;
	}
	public VerSite[] getVerSite() {
		return verSite;
	}
	public void setVerSite(VerSite[] verSite) {
		this.verSite = verSite;
	}
	public Log getLog() {
		return log;
	}
	public void setLog(Log log) {
		this.log = log;
	}
	public Update getUpdate() {
		return update;
	}
	public void setUpdate(Update update) {
		this.update = update;
	}
	public PublicInfoRes getPub() {
		return pub;
	}
	public void setPub(PublicInfoRes pub) {
		this.pub = pub;
	}
	public Uxt getUxt() {
		return uxt;
	}
	public void setUxt(Uxt uxt) {
		this.uxt = uxt;
	}
	public Floodgate getFloodgate() {
		return floodgate;
	}
	public void setFloodgate(Floodgate floodgate) {
		this.floodgate = floodgate;
	}
	public boolean getDisableOnlineFw() {
		return disableOnlineFw;
	}
	public void setDisableOnlineFw(boolean disableOnlineFw) {
		this.disableOnlineFw = disableOnlineFw;
	}
	public double getFwLongRange() {
		return fwLongRange;
	}
	public void setFwLongRange(double fwLongRange) {
		this.fwLongRange = fwLongRange;
	}
	public boolean getCreateExtraVirtualSessions() {
		return createExtraVirtualSessions;
	}
	public void setCreateExtraVirtualSessions(boolean createExtraVirtualSessions) {
		this.createExtraVirtualSessions = createExtraVirtualSessions;
	}
	public OffloadConf getOffloadConf() {
		return offloadConf;
	}
	public void setOffloadConf(OffloadConf offloadConf) {
		this.offloadConf = offloadConf;
	}
	@Override
	public String toString() {
		// Nested objects print through their own toString, so a set offloadConf puts all of its
		// fields into this one line, followed by the ResponseV10 text.
		return "ResConnectV10{" +
				"status=" + status +
				", maxPartSize=" + maxPartSize +
				", cnr=" + cnr +
				", dormantSuspensionTime=" + dormantSuspensionTime +
				", shortCellSessionDuration=" + shortCellSessionDuration +
				", monitorMode=" + monitorMode +
				", groups='" + groups + '\'' +
				", cellBwUrl='" + cellBwUrl + '\'' +
				", wifiBwUrl='" + wifiBwUrl + '\'' +
				", latencyHost='" + latencyHost + '\'' +
				", trafficGapThreshold=" + trafficGapThreshold +
				", mobileNetwork=" + mobileNetwork +
				", verSite=" + Arrays.toString(verSite) +
				", log=" + log +
				", update=" + update +
				", pub=" + pub +
				", uxt=" + uxt +
				", floodgate=" + floodgate +
				", disableOnlineFw=" + disableOnlineFw +
				", fwLongRange=" + fwLongRange +
				", createExtraVirtualSessions=" + createExtraVirtualSessions +
				", offloadConf=" + offloadConf +
				", " + super.toString() +
				'}';
	}
}
