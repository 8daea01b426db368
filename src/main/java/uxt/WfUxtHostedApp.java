/*
 * Holds a hosted application's name with two versions, mHostedAppVer and mWefiVersion, and exposes
 * each one as its string form and as the long from GetVersion. The getters dereference the
 * versions directly, so a null version makes them throw NullPointerException.
 */
package uxt;

import com.bratenor.types.WfVersion;

public class WfUxtHostedApp
{
	private String mName;
	private WfVersion mHostedAppVer;
	private WfVersion mWefiVersion;
	
	public static WfUxtHostedApp Create (final String name, final WfVersion hostedVersion, final WfVersion wefiVersion)
	{
		return new WfUxtHostedApp(name, hostedVersion, wefiVersion);
	}
	
	private WfUxtHostedApp (final String name, final WfVersion hostedVersion, final WfVersion wefiVersion)
	{
		mName = name;
		mHostedAppVer = hostedVersion;
		mWefiVersion = wefiVersion;
	}
	
	public String GetHostedVersionStr()
	{
		return mHostedAppVer.toString();
	}
	
	public long GetHostedVersion()
	{
		return mHostedAppVer.GetVersion();
	}
	
	public String GetWefiVersionStr()
	{
		return mWefiVersion.toString();
	}

	public long GetWefiVersion()
	{
		return mWefiVersion.GetVersion();
	}
	
	public String GetName()
	{
		return mName;
	}
}
