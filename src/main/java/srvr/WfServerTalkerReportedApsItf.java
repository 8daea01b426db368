package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Public face of the list of APs already reported to the server.
 */
public interface WfServerTalkerReportedApsItf extends WfUnknownItf
{
	/** Forgets every reported AP, so the next topology reports them all again. */
	void CleanAllReportedAps();
}
