/*
 * Holds the data a client sends to register. This includes a campaign, flags, several identifiers
 * each with an int companion, a subscriber id and an installed-app list with an order value. It
 * also carries the manufacturer and model, nested OS info, screen resolution, seconds since
 * install, and advertising and persistent device ids, with the sessionId inherited from
 * RequestV10. Setters only store values; none derives one field from another.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ReqRegisterV10 extends RequestV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	private Cmpgn campaign;
	private int flags;
	/**
	 * uuid and uuidHashInt are set on their own, so nothing keeps the int in step with the string.
	 * The same holds for uniqueIdHash and uniqueIdHashInt, and a caller that changes one must
	 * update the other.
	 */
	private String uuid;
	private int uuidHashInt;
	private String uniqueIdHash;
	private int uniqueIdHashInt;
	private String subscriberId;
	/**
	 * appsOrder is separate from the apps array, and the class never checks it against the array's
	 * length or contents.
	 */
	private int appsOrder;
	/**
	 * The apps array is stored and returned by reference, not copied.
	 */
	private AppInfo[] apps;
	private String manuf;
	private String model;
	private OsInfoV10 osInfo;
	/**
	 * resX and resY are stored as given, with no check that they are positive.
	 */
	private int resX;
	private int resY;
	/**
	 * secSinceInst is an int of seconds, so it tops out at 2147483647 seconds, about 68 years,
	 * before overflowing to a negative value.
	 */
	private int secSinceInst;
	private String advertisingId;
	private String persistentDeviceId;

	public Cmpgn getCampaign() {
		return campaign;
	}
	public void setCampaign(Cmpgn campaign) {
		this.campaign = campaign;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getUuidHashInt() {
		return uuidHashInt;
	}
	public void setUuidHashInt(int uuidHashInt) {
		this.uuidHashInt = uuidHashInt;
	}
	public String getUniqueIdHash() {
		return uniqueIdHash;
	}
	public void setUniqueIdHash(String uniqueIdHash) {
		this.uniqueIdHash = uniqueIdHash;
	}
	public int getUniqueIdHashInt() {
		return uniqueIdHashInt;
	}
	public void setUniqueIdHashInt(int uniqueIdHashInt) {
		this.uniqueIdHashInt = uniqueIdHashInt;
	}
	public String getSubscriberId() {
		return subscriberId;
	}
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	public int getAppsOrder() {
		return appsOrder;
	}
	public void setAppsOrder(int appsOrder) {
		this.appsOrder = appsOrder;
	}
	public AppInfo[] getApps() {
		return apps;
	}
	public void setApps(AppInfo[] apps) {
		this.apps = apps;
	}
	public String getManuf() {
		return manuf;
	}
	public void setManuf(String manuf) {
		this.manuf = manuf;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public OsInfoV10 getOsInfo() {
		return osInfo;
	}
	public void setOsInfo(OsInfoV10 osInfo) {
		this.osInfo = osInfo;
	}
	public int getResX() {
		return resX;
	}
	public void setResX(int resX) {
		this.resX = resX;
	}
	public int getResY() {
		return resY;
	}
	public void setResY(int resY) {
		this.resY = resY;
	}
	public int getSecSinceInst() {
		return secSinceInst;
	}
	public void setSecSinceInst(int secSinceInst) {
		this.secSinceInst = secSinceInst;
	}
	public String getAdvertisingId() {
		return advertisingId;
	}
	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}
	public String getPersistentDeviceId() {
		return persistentDeviceId;
	}
	public void setPersistentDeviceId(String persistentDeviceId) {
		this.persistentDeviceId = persistentDeviceId;
	}
	@Override
	public String toString() {
		// toString prints uuid, subscriberId, advertisingId and persistentDeviceId in full, so
		// every log of this object carries those identifiers.
		return "ReqRegisterV10{" +
				"campaign=" + campaign +
				", flags=" + flags +
				", uuid='" + uuid + '\'' +
				", uuidHashInt=" + uuidHashInt +
				", uniqueIdHash='" + uniqueIdHash + '\'' +
				", uniqueIdHashInt=" + uniqueIdHashInt +
				", subscriberId='" + subscriberId + '\'' +
				", appsOrder=" + appsOrder +
				", apps=" + Arrays.toString(apps) +
				", manuf='" + manuf + '\'' +
				", model='" + model + '\'' +
				", osInfo=" + osInfo +
				", resX=" + resX +
				", resY=" + resY +
				", secSinceInst=" + secSinceInst +
				", advertisingId='" + advertisingId + '\'' +
				", persistentDeviceId='" + persistentDeviceId + '\'' +
				", " + super.toString() +
				'}';
	}
}
