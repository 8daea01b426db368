/*
 * Each Can question stands beside a call that reports the matching traffic once it has happened.
 * The three setters pass flags for forced talk, behavior and platform limitations. CanTestBw may
 * throw WfException.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Decides whether traffic that costs the user may go now: bandwidth tests, behavior reports and
 * community cache downloads, and counts what went.
 */
public interface WfTrafficReductionItf
{
	boolean CanTestBw(TConnType connType) throws WfException;
	void OnBandwidthResult(TConnType connType);
	boolean CanSendBehaviorReport();
	void ServerTalkerConversationCompleted(TServerTalkerCompletion completion, boolean serverTalkerConnectionIsCellular);
	boolean CanDownloadCommunityCacheFiles();
	void CommunityCacheFilesDownloadCompleted();
	void SetForceTalk(boolean force);
	void SetIsForBehavior(boolean forBehavior);
	void SetIgnorePlatformLimitations(boolean ignore);
}
