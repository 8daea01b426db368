package srvr.hand;

import com.bratenor.types.hes.TConnType;

import wefi.cl.MobileNetwork;
import wefi.cl.PublicInfoRes;
import wefi.cl.RssiLimit;

/**
 * Receives the results of a connect response.
 */
public interface ConnectHandlerClientItf extends HandlerBaseClientItf
{
	/** Wi-Fi RSSI policy from the server; may be null. */
	void ConnectHandler_OnNetworkConfig(final RssiLimit wifiLimit);

	void ConnectHandler_OnSuccessfulConnect(TConnType connType, long cnr, PublicInfoRes publicInfo, final String groups);

	void ConnectHandler_OnTopologyInterval(int topologyInterval);

	void ConnectHandler_OnTrafficReductionParameters(final MobileNetwork mblNtwParam);
}
