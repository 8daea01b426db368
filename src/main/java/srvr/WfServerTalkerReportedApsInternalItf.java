package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * What the server talker's traffic reduction asks of the reported-AP list.
 */
public interface WfServerTalkerReportedApsInternalItf extends WfUnknownItf
{
	/** True when the last scan holds an AP the server was not told about. */
	boolean HasUnreportedApsInScan();
}
