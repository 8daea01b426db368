/*
 * Traffic sample from WfUxtTrafficSample tagged with an app id hash. Equality and hashCode use
 * only that hash, so samples of the same app match as keys regardless of their traffic values.
 */
package uxt;

/**
 * A sample per app info
 * 
 *
 */
public class WfUxtAppSample extends WfUxtTrafficSample
{
	
	public static WfUxtAppSample Create(int apkHash)
	{
		WfUxtAppSample m = new WfUxtAppSample(apkHash);
		return m;
	}
	
	private WfUxtAppSample(int apkHash)
	{
		mAppIdHash = apkHash;
	}

	public int mAppIdHash;
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + mAppIdHash;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof WfUxtAppSample))
			return false;
		WfUxtAppSample other = (WfUxtAppSample)obj;
		if (mAppIdHash != other.mAppIdHash)
			return false;
		return true;
	}
}
