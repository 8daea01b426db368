/*
 * Creates a new WfHttpClient on every call, passing the connection type, floodgate and
 * active-network flag through unchanged; each such client runs one request at a time.
 */
package com.bratenor.cross.factories.net;

import com.bratenor.cross.factories.urlc.WfHttpClient;
import com.bratenor.net.NetFactoryItf;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.types.hes.TConnType;

/**
 * The network factory of the platform: HTTP clients over HttpURLConnection (WfHttpThread).
 */
public class NetFactory implements NetFactoryItf
{
    @Override
    public WfHttpClientItf CreateHttpClient(TConnType connType, TFloodgation floodgation, boolean useActiveNetwork)
    {
        return new WfHttpClient(connType, floodgation, useActiveNetwork);
    }
}
