/*
 * Finds a premium provider either from a network SSID or from the provider's name.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

public interface WfPremiumResolverItf extends WfUnknownItf {
	WfPremiumProviderItf GetProvider(final Ssid ssid);
	WfPremiumProviderItf GetProviderByName(final String provider);
}
