package srvr.hand;

import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import srvr.ServerTalkerDataSupplierItf;

import wefi.cl.RequestV10;
import wefi.cl.ResponseV10;

/**
 * Common part of the packet handlers. A handler allocates and fills its request in
 * AllocateSpecificRequest and InitSpecificRequest; InitRequest runs both and stamps the session
 * id in between, so the filled request is logged with it. The remote method is named after the
 * request class: ReqAccessV10 is sent as "accessV10".
 */
public abstract class HandlerBase implements HessianHandlerItf
{
	private static final String mModule = "ServerTalker";

	/** ResponseV10.error meaning the session id sent is no longer known to the server. */
	public static final int ERR_SESSION_EXPIRED = 1;

	public abstract void AllocateSpecificRequest();

	public abstract void InitSpecificRequest() throws WfException;

	@Override
	public void InitRequest(ServerTalkerDataSupplierItf dataSupplier, final String sessionId) throws WfException
	{
		AllocateSpecificRequest();
		((RequestV10) GetGenericRequest()).setSessionId(sessionId);
		InitSpecificRequest();
	}

	@Override
	public String GetMethodName()
	{
		String name = GetGenericRequest().getClass().getSimpleName();
		if (name.startsWith("Req"))
			name = name.substring(3);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	@Override
	public void OnResponseFailure(final String description)
	{
		WfLog.Warn(mModule, GetMethodName() + " failed: " + description);
	}

	/**
	 * Checks the error of the response and passes its session id to the client. An expired session
	 * throws "Session expired", which makes the conversation restart from access.
	 */
	protected void HandleGenericResponse(HandlerBaseClientItf client) throws WfException
	{
		ResponseV10 res = (ResponseV10) GetGenericResponse();
		int error = res.getError();
		if (error == ERR_SESSION_EXPIRED)
			throw new WfException("Session expired");
		if (error != 0)
			throw new WfException("Server returned error " + error);
		String sid = res.getSessionId();
		if (sid == null)
			throw new WfException("Response has no session id");
		if (client != null)
			client.HandlerBase_OnNewSessionId(sid);
	}
}
