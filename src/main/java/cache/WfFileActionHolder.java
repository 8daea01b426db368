/*
 * Bundles a file name, partition action and file status into one object made through Create; only
 * the status is public and changeable.
 */
package cache;

import com.bratenor.types.hes.TFileStatus;
import com.bratenor.types.hes.TPartitionAction;

public class WfFileActionHolder
{
	private String mFileName;
	private TPartitionAction mPartitionAction;
	public TFileStatus mFileStatus;

	private WfFileActionHolder(String fileName, TPartitionAction partitionAction, TFileStatus fileStatus)
	{
		mFileName = fileName;
		mPartitionAction = partitionAction;
		mFileStatus = fileStatus;
	}

	public static WfFileActionHolder Create(String fileName, TPartitionAction partitionAction, TFileStatus fileStatus)
	{
		return new WfFileActionHolder(fileName, partitionAction, fileStatus);
	}

}
