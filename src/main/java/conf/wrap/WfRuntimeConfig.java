/*
 * Gives typed access to the runtime branch through its top key. Top-level strings (the bandwidth
 * URLs and the latency host) are read and written directly on that key. The server_talk and
 * inet_test values go through OpenSub, which finds or creates the sub key and opens it, and the
 * calling method closes it in a finally block. Reads through WfConfigWrapper pass a fallback, such
 * as 180000 ms for the talk interval. Every method reaches its values through mKey, so Open comes
 * before the value methods.
 */
package conf.wrap;

import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigArrayItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import java.util.ArrayList;

/**
 * Reads and writes "/wefi/runtime" through its top key; sub keys are opened only around each use.
 */
class WfRuntimeConfig implements WfRuntimeConfigItf {

	private static final String SERVER_TALK = "server_talk";
	/**
	 * The fallback for server_talk/interval when none is read: 180000 ms is 3 minutes.
	 */
	private static final long DEFAULT_SERVER_TALK_INTERVAL = 180000L;

	/**
	 * @param config the configuration the branch belongs to
	 */
	public static WfRuntimeConfig Create(WfConfigItf config, WfConfigKeyItf branchTopKey) {
		return new WfRuntimeConfig(config, branchTopKey);
	}

	/**
	 * Guarded by IsOpen, so a second Open or Close does nothing.
	 */
	@Override
	public void Open() throws WfException {
		if (!mKey.IsOpen())
			mKey.Open();
	}

	@Override
	public void Close() {
		if (mKey.IsOpen())
			mKey.Close();
	}

	@Override
	public boolean GetServerTalkAlways() throws WfException {
		// Each server_talk accessor opens its own sub key and closes it in finally, so the key is
		// closed even when the read throws. A missing server_talk key is created here, even for a
		// read.
		WfConfigKeyItf sub = OpenSub(SERVER_TALK);
		try {
			// false is the default handed to GetSafeBool for talk_always.
			return WfConfigWrapper.GetSafeBool(sub, "talk_always", false);
		} finally {
			sub.Close();
		}
	}

	@Override
	public long GetServerTalkIntervalMilli() throws WfException {
		WfConfigKeyItf sub = OpenSub(SERVER_TALK);
		try {
			// DEFAULT_SERVER_TALK_INTERVAL is the default handed to GetSafeInt64, so the getter
			// yields 180000 unless an interval was stored.
			return WfConfigWrapper.GetSafeInt64(sub, "interval", DEFAULT_SERVER_TALK_INTERVAL);
		} finally {
			sub.Close();
		}
	}

	@Override
	public void SetServerTalkIntervalMilli(long interval) throws WfException {
		WfConfigKeyItf sub = OpenSub(SERVER_TALK);
		try {
			// Nothing here checks the value, so zero or a negative interval is stored as given.
			sub.SetInt64("interval", interval);
		} finally {
			sub.Close();
		}
	}

	@Override
	public boolean GetServerTalkerIntervalAutoUpdate() throws WfException {
		WfConfigKeyItf sub = OpenSub(SERVER_TALK);
		try {
			// true is the default handed to GetSafeBool, so an absent interval_auto_update reads
			// as allowed.
			return WfConfigWrapper.GetSafeBool(sub, "interval_auto_update", true);
		} finally {
			sub.Close();
		}
	}

	@Override
	public WfVerificationSiteArrayItf GetOrCreateVerificationSites() throws WfException {
		WfConfigKeyItf inetTest = OpenSub("inet_test");
		try {
			// A missing sites array is created, so WfVerificationSiteArray.Create always gets a
			// non-null array here.
			WfConfigArrayItf sites = inetTest.GetSubArray("sites");
			if (sites == null)
				sites = inetTest.CreateSubArray("sites");
			return WfVerificationSiteArray.Create(sites);
		} finally {
			inetTest.Close();
		}
	}

	@Override
	public ArrayList<WfVerificationSiteItf> GetVerSites() throws WfException {
		// Copies the sites into a fresh list. It opens the array, reads each index from 0 to
		// Size() - 1, and closes the array in finally even if GetSite throws. An empty array gives
		// an empty list, not null.
		WfVerificationSiteArrayItf sites = GetOrCreateVerificationSites();
		ArrayList<WfVerificationSiteItf> res = new ArrayList<WfVerificationSiteItf>();
		sites.Open();
		try {
			for (int i = 0, n = sites.Size(); i < n; i++)
				res.add(sites.GetSite(i));
		} finally {
			sites.Close();
		}
		return res;
	}

	@Override
	public String GetCellBandwidthTestUrl() throws WfException {
		return mKey.GetString("bandwidth_url_cell");
	}

	@Override
	public String GetWifiBandwidthTestUrl() throws WfException {
		return mKey.GetString("bandwidth_url_wifi");
	}

	@Override
	public void SetBandwidthTestUrls(final String cellUrl, final String wifiUrl) throws WfException {
		// Each URL is written only when non-null, so one can be changed alone. For example, (null,
		// "u") changes only bandwidth_url_wifi.
		if (cellUrl != null)
			mKey.SetString("bandwidth_url_cell", cellUrl);
		if (wifiUrl != null)
			mKey.SetString("bandwidth_url_wifi", wifiUrl);
	}

	@Override
	public String GetLatencyHost() throws WfException {
		return mKey.GetString("latency_host");
	}

	@Override
	public void SetLatencyHost(final String host) throws WfException {
		// Unlike the bandwidth URLs, null here deletes the stored value rather than keeping it.
		if (host == null)
			mKey.RemoveValue("latency_host");
		else
			mKey.SetString("latency_host", host);
	}

	/**
	 * Gets (or creates) the sub key and opens it; the caller closes it.
	 */
	private WfConfigKeyItf OpenSub(final String name) throws WfException {
		// Only a null from GetSub leads to CreateSub. The returned key is open and belongs to the
		// caller, and every caller here closes it in a finally block.
		WfConfigKeyItf sub = mKey.GetSub(name);
		if (sub == null)
			sub = mKey.CreateSub(name);
		sub.Open();
		return sub;
	}

	private WfRuntimeConfig(WfConfigItf config, WfConfigKeyItf branchTopKey) {
		mKey = branchTopKey;
	}

	/**
	 * The branch's top key: opened and closed by Open and Close, and the parent of every sub key
	 * reached through OpenSub.
	 */
	private WfConfigKeyItf mKey;
}
