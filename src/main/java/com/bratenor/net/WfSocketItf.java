/*
 * Contract of a blocking client socket, driven from the observer's callback thread; WfSocket
 * implements it.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * A client TCP socket, plain or TLS.
 */
public interface WfSocketItf extends WfUnknownItf
{
    /** starts the socket's thread, which calls the observer's Socket_OnAsynchronousStart */
    void StartAsynchronously(WfUnknownItf context) throws WfException;

    /**
     * Fixed at creation.
     */
    boolean IsSslSocket();

    /**
     * Connects, blocking up to timeoutMilli. A plain socket connects to address; a TLS socket
     * connects to host (address may be null) and completes the handshake.
     * @return false on failure, see GetLastError
     */
    boolean Connect(WfHostAddressItf address, final String host, int port, int timeoutMilli);

    /**
     * SRT_OK until a Connect fails, and again after a Connect succeeds.
     */
    TSocketResult GetLastError();

    /**
     * The failure text; a successful Connect resets it to null.
     */
    String GetLastErrorString();

    /** closes the connection; also makes a Connect in progress fail */
    void Close();
}
