/*
 * Declares the runtime branch's accessors: the server talk schedule, the internet test's
 * verification sites, and the bandwidth and latency test targets. Use is bracketed by Open and
 * Close, and each value method may throw WfException from the configuration beneath.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * The "/wefi/runtime" branch: values the server and the engine change while running. Open before
 * use, Close after.
 */
public interface WfRuntimeConfigItf extends WfUnknownItf {
	void Open() throws WfException;
	void Close();

	/** server_talk/talk_always */
	boolean GetServerTalkAlways() throws WfException;
	/** server_talk/interval (ms) */
	long GetServerTalkIntervalMilli() throws WfException;
	/**
	 * Stores the interval, in ms, under server_talk/interval.
	 */
	void SetServerTalkIntervalMilli(long interval) throws WfException;
	/** server_talk/interval_auto_update: whether the connect response may change the interval */
	boolean GetServerTalkerIntervalAutoUpdate() throws WfException;

	/** inet_test/sites, created if missing */
	WfVerificationSiteArrayItf GetOrCreateVerificationSites() throws WfException;
	/** The sites of inet_test/sites */
	ArrayList<WfVerificationSiteItf> GetVerSites() throws WfException;

	/**
	 * The stored cellular bandwidth test URL, as last set by SetBandwidthTestUrls.
	 */
	String GetCellBandwidthTestUrl() throws WfException;
	String GetWifiBandwidthTestUrl() throws WfException;
	/** A null URL leaves the stored one as it is. */
	void SetBandwidthTestUrls(final String cellUrl, final String wifiUrl) throws WfException;

	/**
	 * The stored latency test host, as last set by SetLatencyHost.
	 */
	String GetLatencyHost() throws WfException;
	/** A null host removes the stored one. */
	void SetLatencyHost(final String host) throws WfException;
}
