/*
 * An immutable pair with public final fields. UpCast casts an object handed back as a plain
 * Object: null gives null, and any other type throws ClassCastException.
 */
package com.bratenor.core.opa;

/**
 * The context of the OPA foreground timer: which app came to the foreground, and when.
 */
class WfOpaContext
{
	public final String mFrgAppId;
	public final long mTimeStamp;

	public static WfOpaContext Create(final String frgAppId, long timeStamp)
	{
		return new WfOpaContext(frgAppId, timeStamp);
	}

	public static WfOpaContext UpCast(Object context)
	{
		return (WfOpaContext) context;
	}

	private WfOpaContext(final String frgAppId, long timeStamp)
	{
		mFrgAppId = frgAppId;
		mTimeStamp = timeStamp;
	}
}
