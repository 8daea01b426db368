/*
 * Callback interface through which the server talker reports to its observers: a talk's progress
 * and final result, the connect outcome with idle and quiet intervals, a new session id, the scan
 * interval and the log configuration. It also reports each stage of a new software version, from
 * availability through download start, progress, size and completion. ServerTalker_IsInfoAvailable
 * is the one query; it returns a value to the talker instead of notifying it.
 */
package srvr;

import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.lang.lang.WfUnknownItf;

import wefi.cl.ReqBehaviorV10;

// Public interface of objects who get notified from ServerTalker class
public interface ServerTalkerObserverItf extends WfUnknownItf
	{
	void ServerTalker_OnProgress (TServerTalkerProgress eProgress);
	void ServerTalker_OnLatencyHost(final String strHost);
	
	void ServerTalker_OnDownloadedVersionNoLongerAvailable();
	void ServerTalker_OnNewVersionAvailable (final String strVersion,long lSize,TUpdateImportance eImportance,final String strUrl,final String strSha256,int nPriority);
	void ServerTalker_OnVersionDownloadStart ();
	//Downloading has progressed to nPercent
	void ServerTalker_OnVersionDownloadProgress (int nPercent);
	//nFileSizeMB is file size in MB
	void ServerTalker_OnVersionDownloadSizeFound (int nFileSizeMB);
	void ServerTalker_OnVersionDownloadCompleted (boolean bNeedDelete);
	
	void ServerTalker_OnConnectResult (boolean bIsConnected,long hIdleInterval,long hQuietInterval);
	boolean ServerTalker_IsInfoAvailable();
	void ServerTalker_OnBehaviourRequestSent(final ReqBehaviorV10 objReq);
	
	void ServerTalker_OnCommercialRequest(final String commercialId, boolean isInstall);

	void ServerTalker_OnNewSessionId (final String strSessionId);
	void ServerTalker_OnScanInterval(int nScanInterval);
	void ServerTalker_OnLogConfig (long hLogConfig);
	void ServerTalker_OnFinalResult (TServerTalkerResult uResult);
	}
