/*
 * Value object for one pids-table row, made through Create. Its fields are public and mutable, and
 * toString renders them as pid=..,lastUpdate=..,status=.. for logs.
 */
package cache.findwifi;

import com.bratenor.types.hes.TFileStatus;

/**
 * A row of the pids table of the find-wifi central file: when the file of a pid was last
 * updated, and whether it is up to date.
 */
public class WfPidState
{
	public int mPid;
	public long mLastUpdate;
	public TFileStatus mFileStatus;

	public static WfPidState Create(int pid, long lastUpdate, TFileStatus fileStatus)
	{
		return new WfPidState(pid, lastUpdate, fileStatus);
	}

	private WfPidState(int pid, long lastUpdate, TFileStatus fileStatus)
	{
		mPid = pid;
		mLastUpdate = lastUpdate;
		mFileStatus = fileStatus;
	}

	@Override
	public String toString()
	{
		return "pid=" + mPid + ",lastUpdate=" + mLastUpdate + ",status=" + mFileStatus;
	}
}
