package com.bratenor.net;

import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.types.hes.TConnType;

/**
 * The platform part of the network layer, set through WfNetGlobals.SetFactory.
 */
public interface NetFactoryItf
{
    /**
     * @param connType the connection whose traffic the client's requests count as
     * @param floodgation how the requests deal with the floodgate of that connection
     * @param useActiveNetwork true to send over the default network; false to send over the
     *        Wi-Fi network (the one with a captive portal, if any) even when it is not the default
     */
    WfHttpClientItf CreateHttpClient(TConnType connType, TFloodgation floodgation, boolean useActiveNetwork);
}
