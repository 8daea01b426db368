package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Resolves host names through DNS, synchronously.
 */
public interface WfNameResolverItf extends WfUnknownItf
{
    /**
     * Resolves the host of name, which may be a bare host name or a URL ("http://host:80/path").
     * @param index which of the resolved addresses to return, 0 for the first
     * @return the address, or null on failure (see GetLastErrorString)
     */
    WfHostAddressItf GetHostAddressByName(final String name, int index);

    /** the reason of the last failure, or null if the last call succeeded */
    String GetLastErrorString();
}
