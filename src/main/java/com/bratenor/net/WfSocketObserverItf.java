/*
 * Callback through which a socket's owner gets the pool thread it runs the blocking Connect on.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Called on the socket's own thread after StartAsynchronously, with the context given there. The
 * blocking socket calls are meant to be made from this callback.
 */
public interface WfSocketObserverItf extends WfUnknownItf
{
    void Socket_OnAsynchronousStart(WfUnknownItf context);
}
