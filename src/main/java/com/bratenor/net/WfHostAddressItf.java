package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * A resolved host address.
 */
public interface WfHostAddressItf extends WfUnknownItf
{
    /** the numeric address, such as "192.0.2.1" */
    String GetHostAddress();
}
