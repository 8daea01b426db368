/*
 * Declares a live read of the connected access point's gateway and two DNS servers.
 */
package dtct;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * The IP configuration of the connected access point, as the platform has it now. Addresses are
 * IPv4 in an int (0 while unknown).
 */
public interface WfApRealTimeInfoItf extends WfUnknownItf
{
    int GetGateway();

    int GetDns1();

    int GetDns2();
}
