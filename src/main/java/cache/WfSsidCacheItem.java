/*
 * Holds no fields. Create is the only way to make one, since the constructor is private.
 */
package cache;

/**
 * The data kept per SSID in WfSsidCache. Being in the cache is all it records: the SSID had a
 * successful captive login.
 */
public class WfSsidCacheItem
{
	public static WfSsidCacheItem Create()
	{
		return new WfSsidCacheItem();
	}

	private WfSsidCacheItem()
	{
	}
}
