/*
 * Immutable pair of a pid file type and its name prefix, built through Create and read back
 * through the getters.
 */
package cache;

import cache.type.TPidFileType;

public class WfPidFileData
{
	private	TPidFileType	mType;
	private String			mPrefix;

	public static WfPidFileData Create(TPidFileType type, String prefix)
	{
		return new WfPidFileData(type, prefix);
	}

	private WfPidFileData(TPidFileType type, String prefix)
	{
		mType = type;
		mPrefix = prefix;
	}

	public TPidFileType GetType()
	{
		return mType;
	}

	public String GetPrefix()
	{
		return mPrefix;
	}
};
