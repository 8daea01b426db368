package srvr.hand;

/**
 * Receives the results of an access response.
 */
public interface AccessHandlerClientItf extends HandlerBaseClientItf
{
	/**
	 * @param host server for the next packets; empty keeps the default server
	 * @param newInterval delay the server asks for before talking again (ms), 0 for none
	 */
	void AccessHandler_OnResults(final String host, int port, int encryptedPort, final String path, long newInterval);
}
