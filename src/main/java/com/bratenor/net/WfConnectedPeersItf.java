/*
 * Interface for an asynchronous, cancellable search for peers on the local network; results go to
 * the WfConnectedPeersObserverItf supplied at creation.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Finds the other devices seen on the local network.
 */
public interface WfConnectedPeersItf extends WfUnknownItf
{
    /** runs the test on its own thread; the result goes to the observer unless cancelled first */
    void StartAsyncConnectedPeersTest(WfUnknownItf context);

    void Cancel();
}
