package srvr.hand;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import srvr.ServerTalkerDataSupplierItf;
import srvr.TServerTalkerProgress;

/**
 * One packet of a server conversation: builds the request, names the remote method, and applies
 * the response (or learns of the failure).
 */
public interface HessianHandlerItf extends WfUnknownItf
{
	/** Builds the request and stamps it with the conversation's session id. */
	void InitRequest(ServerTalkerDataSupplierItf dataSupplier, final String sessionId) throws WfException;

	/** Name of the remote method the request is sent to. */
	String GetMethodName();

	Object GetGenericRequest();

	Object GetGenericResponse();

	/** Applies the server's response; a WfException or ClassCastException fails the packet. */
	void HandleResponse(Object response) throws WfException;

	/** The packet failed (not sent, no answer, or a bad answer). */
	void OnResponseFailure(final String description);

	/** Progress reported when the request goes out. */
	TServerTalkerProgress ProgressReportCode();
}
