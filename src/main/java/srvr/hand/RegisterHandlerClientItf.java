package srvr.hand;

/**
 * Receives the results of a successful register response.
 */
public interface RegisterHandlerClientItf extends HandlerBaseClientItf
{
	void RegisterHandler_OnResults(int cnc, final String uuid, final String uniqueId, final String uniqueMobileId, final String serverId);
}
