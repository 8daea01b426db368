/*
 * Mutable Serializable record of the int fields id, channel, landPage, creative and cookie, a
 * keyword string, a long downloadDate and a referringUrl string; setters store values unchanged
 * and toString prints them all.
 */
package wefi.cl;

import java.io.Serializable;

public class Cmpgn implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int channel;
	private int landPage;
	private int creative;
	private String keyword;
	private int cookie;
	/**
	 * A plain long; this class applies no time zone or unit, and 0 means it was either never set
	 * or set to 0.
	 */
	private long downloadDate;
	private String referringUrl;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getLandPage() {
		return landPage;
	}
	public void setLandPage(int landPage) {
		this.landPage = landPage;
	}
	public int getCreative() {
		return creative;
	}
	public void setCreative(int creative) {
		this.creative = creative;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public int getCookie() {
		return cookie;
	}
	public void setCookie(int cookie) {
		this.cookie = cookie;
	}
	public long getDownloadDate() {
		return downloadDate;
	}
	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}
	public String getReferringUrl() {
		return referringUrl;
	}
	public void setReferringUrl(String referringUrl) {
		this.referringUrl = referringUrl;
	}
	@Override
	public String toString() {
		// keyword and referringUrl print in single quotes, so an unset one shows as 'null'.
		return "Cmpgn{" +
				"id=" + id +
				", channel=" + channel +
				", landPage=" + landPage +
				", creative=" + creative +
				", keyword='" + keyword + '\'' +
				", cookie=" + cookie +
				", downloadDate=" + downloadDate +
				", referringUrl='" + referringUrl + '\'' +
				'}';
	}
}
