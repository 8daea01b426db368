/*
 * Declares how other components drive the server talker: starting or forcing a talk with a
 * context, cancelling by session id, and feeding it events such as initialization, internet test
 * results, scans and a reset of a given cnc id.
 */
package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

/// Public API of Server Talker entity.
public interface ServerTalkerItf extends WfUnknownItf
	{
	/// Starts the communication with the server and doing all the processing.
	boolean StartTalking (WfUnknownItf context,final String strReason);
	///Forces talking and returns its result.
	TForceTalkResult ForceTalking (WfUnknownItf context);
	///Cancels current talking task.
	void Cancel (final String strSessionId); 

	boolean IsCurrentlyTalking();
	void OnInfoInitialized ();
	void OnInternetTestResult (boolean bSuccess);
    void ResetCnc(final String strCncId);
	void OnScanReceived();
	}
