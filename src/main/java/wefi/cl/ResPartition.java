/*
 * Holds one partition reply: an int action, the partition name, a URL and an int up-to-date
 * indicator. The pidName field matches the field of the same name in ReqPartition.
 */
package wefi.cl;

import java.io.Serializable;

public class ResPartition implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * action is an unrestricted int, and an unset value reads as 0.
	 */
	private int action;
	private String pidName;
	private String url;
	/**
	 * isUpToDate is an int rather than a boolean, so any value can be stored, and an unset one
	 * reads as 0.
	 */
	private int isUpToDate;

	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public String getPidName() {
		return pidName;
	}
	public void setPidName(String pidName) {
		this.pidName = pidName;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getIsUpToDate() {
		return isUpToDate;
	}
	public void setIsUpToDate(int isUpToDate) {
		this.isUpToDate = isUpToDate;
	}
	@Override
	public String toString() {
		// A null pidName or url prints as 'null' in quotes, the same text a literal "null" string
		// would give.
		return "ResPartition{" +
				"action=" + action +
				", pidName='" + pidName + '\'' +
				", url='" + url + '\'' +
				", isUpToDate=" + isUpToDate +
				'}';
	}
}
