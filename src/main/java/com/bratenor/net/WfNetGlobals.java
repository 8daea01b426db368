/*
 * Holds two process-wide settings, the platform NetFactoryItf and the WfFloodgateItf, in static
 * fields set at start-up, and hands out network objects. Only HTTP clients go through the factory.
 * Sockets, name resolvers, peer finders and JSON objects are created here without it. CountTraffic
 * is the path by which traffic reaches the floodgate.
 */
package com.bratenor.net;

import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

////////////////////////////////////////////////////////////////
//
// Entry point of the network layer: the platform factory set at
// start, the global floodgate, and the allocation of HTTP clients,
// sockets, name resolvers, peer finders and JSON objects
//
////////////////////////////////////////////////////////////////
public class WfNetGlobals
{
    private static NetFactoryItf mFactory;
    private static WfFloodgateItf mFloodgate;

    public static void SetFactory(NetFactoryItf factory)
    {
        // Null is accepted and clears the factory, after which GetFactory throws.
        mFactory = factory;
    }

    /** throws IllegalStateException if no factory was set */
    public static NetFactoryItf GetFactory()
    {
        if (mFactory == null)
        {
            throw new IllegalStateException("Net factory is NULL");
        }
        return mFactory;
    }

    /**
     * The same check as GetFactory, but reported as a checked WfException, and it returns nothing.
     */
    public static void VerifyFactory() throws WfException
    {
        if (mFactory == null)
        {
            throw new WfException("Net factory is NULL");
        }
    }

    public static void SetFloodgate(WfFloodgateItf floodgate)
    {
        mFloodgate = floodgate;
    }

    /** null until a floodgate was set */
    public static WfFloodgateItf GetFloodgate()
    {
        return mFloodgate;
    }

    /**
     * Counts traffic in the floodgate, unless floodgation is FGN_NONE or no floodgate is set.
     */
    public static void CountTraffic(TFloodgation floodgation, TConnType connType, long downBytes, long upBytes)
    {
        // Read once into a local, so a concurrent SetFloodgate cannot change the floodgate between
        // the null check and the calls.
        WfFloodgateItf floodgate = mFloodgate;
        if (floodgate == null || !floodgation.Reports())
            return;
        // Zero or negative counts are skipped: downBytes 1500 with upBytes 0 reports only the
        // download.
        if (downBytes > 0)
            floodgate.OnDownloadedBytes(connType, downBytes);
        if (upBytes > 0)
            floodgate.OnUploadedBytes(connType, upBytes);
    }

    public static WfHttpClientItf AllocateHttpClient(TConnType connType, TFloodgation floodgation, boolean useActiveNetwork)
    {
        // Throws IllegalStateException when no factory has been set through SetFactory.
        return GetFactory().CreateHttpClient(connType, floodgation, useActiveNetwork);
    }

    public static WfSocketItf AllocateSocket(WfSocketObserverItf observer, TFloodgation floodgation,
                                             TConnType connType, boolean isSsl)
    {
        return WfSocket.Create(observer, floodgation, connType, isSsl);
    }

    public static WfNameResolverItf AllocateNameResolver()
    {
        return WfNameResolver.Create();
    }

    public static WfConnectedPeersItf AllocateConnectedPeers(WfConnectedPeersObserverItf observer)
    {
        return WfConnectedPeers.Create(observer);
    }

    /** an empty JSON object */
    public static WfJsonObjectItf AllocateJsonObject()
    {
        return WfJsonObject.Create();
    }

    /** the JSON object parsed from text; throws WfException when the text is not a JSON object */
    public static WfJsonObjectItf AllocateJsonObject(final String text) throws WfException
    {
        return WfJsonObject.Parse(text);
    }

    /** an empty JSON array */
    public static WfJsonArrayItf AllocateJsonArray()
    {
        return WfJsonArray.Create();
    }
}
