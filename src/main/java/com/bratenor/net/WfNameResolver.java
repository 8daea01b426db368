/*
 * Resolves a host name or a URL synchronously with InetAddress. GetHostAddressByName clears the
 * last error, extracts the host with HostOf, resolves all of its addresses, and returns the one at
 * the index. Every failure path records a message in mLastError, which GetLastErrorString reads
 * back.
 */
package com.bratenor.net;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

/**
 * WfNameResolverItf over java.net.InetAddress.
 */
public class WfNameResolver implements WfNameResolverItf
{
    /**
     * Null after a successful lookup. Each call overwrites it, so read it before the next call on
     * the same instance.
     */
    private String mLastError;

    public static WfNameResolver Create()
    {
        return new WfNameResolver();
    }

    private WfNameResolver()
    {
    }

    @Override
    public WfHostAddressItf GetHostAddressByName(final String name, int index)
    {
        mLastError = null;
        String host = HostOf(name);
        // HostOf gives null for a null name, an unparsable URL or a URL without a host, and gives
        // "" for names such as "/path"; all of these end here.
        if (host == null || host.length() == 0)
        {
            mLastError = "No host in \"" + name + "\"";
            return null;
        }
        try
        {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            // Example: a host with two addresses accepts index 0 or 1, while index 2 or -1 records
            // the count and returns null.
            if (index < 0 || index >= addresses.length)
            {
                mLastError = "Host " + host + " has " + addresses.length + " addresses, none at index " + index;
                return null;
            }
            return new WfHostAddress(host, addresses[index]);
        }
        catch (UnknownHostException e)
        {
            mLastError = "Unknown host " + host + ": " + e.getMessage();
            return null;
        }
        catch (SecurityException e)
        {
            mLastError = "Not allowed to resolve " + host + ": " + e.getMessage();
            return null;
        }
    }

    @Override
    public String GetLastErrorString()
    {
        return mLastError;
    }

    /** "http://h:8080/p" gives "h"; a name without "://" is taken as a host, up to any '/' or ':' */
    private static String HostOf(final String name)
    {
        if (name == null)
            return null;
        String s = name.trim();
        // The scheme separator must come after at least one character, so a leading "://" is not
        // treated as a URL.
        if (s.indexOf("://") > 0)
        {
            try
            {
                return new URI(s).getHost();
            }
            catch (Exception e)
            {
                return null;
            }
        }
        int end = s.length();
        int slash = s.indexOf('/');
        if (slash >= 0)
            end = slash;
        int colon = s.indexOf(':');
        // Example: in "example.org:8080/x" the slash is at 16 and the colon at 11, giving
        // "example.org"; "fe80::1" has a second colon and is kept whole.
        if (colon >= 0 && colon < end && s.indexOf(':', colon + 1) < 0)
            end = colon; // host:port, but not an IPv6 literal
        return s.substring(0, end);
    }

    /**
     * A resolved address.
     */
    static class WfHostAddress implements WfHostAddressItf
    {
        private final String mHostName;
        private final InetAddress mAddress;

        WfHostAddress(final String hostName, InetAddress address)
        {
            mHostName = hostName;
            mAddress = address;
        }

        @Override
        public String GetHostAddress()
        {
            // The numeric form of the already resolved address; no further lookup is made.
            return mAddress.getHostAddress();
        }

        @Override
        public String toString()
        {
            return mHostName + "/" + GetHostAddress();
        }
    }
}
