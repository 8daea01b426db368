/*
 * Holds a serializable set of offload settings that ResConnectV10 carries as one nested object.
 * The settings fall into a main endpoint with quota, plan flags, timeout and retry values, a group
 * of SMS limits, and a separate events endpoint with file limits. Each field is read and written
 * through a plain getter and setter with no checks, so any int, including zero or a negative, is
 * stored as given. Nothing ties one field to another, so callers must keep related values, such as
 * a URL and its port, consistent themselves.
 */
package wefi.cl;

import java.io.Serializable;

public class OffloadConf implements Serializable {
	/**
	 * The fixed serialVersionUID keeps streams compatible when fields are added: an older stream
	 * leaves new fields at 0, null or false. Changing a field's type makes deserialization fail
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * enable and isSSL are ints, not booleans, so the class does not limit them to 0 or 1.
	 */
	private int enable;
	private String url;
	private int isSSL;
	private int port;
	private String urlPath;
	/**
	 * defaultQuotaSize is the only long here, so it can hold sizes above Integer.MAX_VALUE
	 * (2147483647), which the int fields cannot.
	 */
	private long defaultQuotaSize;
	private int offloadPlanFlags;
	private int responseTimeout;
	private int requestRetries;
	private int timeFromLastConnection;
	private int smsPerDay;
	private int smsPostponeTime;
	/**
	 * The number is kept as a String, so a leading '+' or leading zeros survive; a numeric type
	 * would drop them.
	 */
	private String smsVerificationNumber;
	/**
	 * The events endpoint has its own URL, port and path but no SSL flag of its own; isSSL is a
	 * separate field that this class never applies to it.
	 */
	private String eventsUrl;
	private int eventsPort;
	private String eventsUrlPath;
	private int eventsFileMaxSize;
	private int eventsFileMaxDays;
	private int eventsFlags;

	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getIsSSL() {
		return isSSL;
	}
	public void setIsSSL(int isSSL) {
		this.isSSL = isSSL;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getUrlPath() {
		return urlPath;
	}
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	public long getDefaultQuotaSize() {
		return defaultQuotaSize;
	}
	public void setDefaultQuotaSize(long defaultQuotaSize) {
		this.defaultQuotaSize = defaultQuotaSize;
	}
	public int getOffloadPlanFlags() {
		return offloadPlanFlags;
	}
	public void setOffloadPlanFlags(int offloadPlanFlags) {
		this.offloadPlanFlags = offloadPlanFlags;
	}
	public int getResponseTimeout() {
		return responseTimeout;
	}
	public void setResponseTimeout(int responseTimeout) {
		this.responseTimeout = responseTimeout;
	}
	public int getRequestRetries() {
		return requestRetries;
	}
	public void setRequestRetries(int requestRetries) {
		this.requestRetries = requestRetries;
	}
	public int getTimeFromLastConnection() {
		return timeFromLastConnection;
	}
	public void setTimeFromLastConnection(int timeFromLastConnection) {
		this.timeFromLastConnection = timeFromLastConnection;
	}
	public int getSmsPerDay() {
		return smsPerDay;
	}
	public void setSmsPerDay(int smsPerDay) {
		this.smsPerDay = smsPerDay;
	}
	public int getSmsPostponeTime() {
		return smsPostponeTime;
	}
	public void setSmsPostponeTime(int smsPostponeTime) {
		this.smsPostponeTime = smsPostponeTime;
	}
	public String getSmsVerificationNumber() {
		return smsVerificationNumber;
	}
	public void setSmsVerificationNumber(String smsVerificationNumber) {
		this.smsVerificationNumber = smsVerificationNumber;
	}
	public String getEventsUrl() {
		return eventsUrl;
	}
	public void setEventsUrl(String eventsUrl) {
		this.eventsUrl = eventsUrl;
	}
	public int getEventsPort() {
		return eventsPort;
	}
	public void setEventsPort(int eventsPort) {
		this.eventsPort = eventsPort;
	}
	public String getEventsUrlPath() {
		return eventsUrlPath;
	}
	public void setEventsUrlPath(String eventsUrlPath) {
		this.eventsUrlPath = eventsUrlPath;
	}
	public int getEventsFileMaxSize() {
		return eventsFileMaxSize;
	}
	public void setEventsFileMaxSize(int eventsFileMaxSize) {
		this.eventsFileMaxSize = eventsFileMaxSize;
	}
	public int getEventsFileMaxDays() {
		return eventsFileMaxDays;
	}
	public void setEventsFileMaxDays(int eventsFileMaxDays) {
		this.eventsFileMaxDays = eventsFileMaxDays;
	}
	public int getEventsFlags() {
		return eventsFlags;
	}
	public void setEventsFlags(int eventsFlags) {
		this.eventsFlags = eventsFlags;
	}
	@Override
	public String toString() {
		// String fields are wrapped in single quotes, so a null url prints as url='null' and
		// cannot be told apart from the literal text "null".
		return "OffloadConf{" +
				"enable=" + enable +
				", url='" + url + '\'' +
				", isSSL=" + isSSL +
				", port=" + port +
				", urlPath='" + urlPath + '\'' +
				", defaultQuotaSize=" + defaultQuotaSize +
				", offloadPlanFlags=" + offloadPlanFlags +
				", responseTimeout=" + responseTimeout +
				", requestRetries=" + requestRetries +
				", timeFromLastConnection=" + timeFromLastConnection +
				", smsPerDay=" + smsPerDay +
				", smsPostponeTime=" + smsPostponeTime +
				", smsVerificationNumber='" + smsVerificationNumber + '\'' +
				", eventsUrl='" + eventsUrl + '\'' +
				", eventsPort=" + eventsPort +
				", eventsUrlPath='" + eventsUrlPath + '\'' +
				", eventsFileMaxSize=" + eventsFileMaxSize +
				", eventsFileMaxDays=" + eventsFileMaxDays +
				", eventsFlags=" + eventsFlags +
				'}';
	}
}
