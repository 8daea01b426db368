/*
 * Carries a response made of a ResPartition array and two int limits; nothing here checks that the
 * array length stays within maxPartitions, so the two agree only if the code that fills them keeps
 * them in step.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class CommCacheRes implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored and returned by reference; a null array is allowed and prints as null.
	 */
	private ResPartition[] partitionElemRes;
	private int maxPartitions;
	private int fileAgeLimt;

	public ResPartition[] getPartitionElemRes() {
		return partitionElemRes;
	}
	public void setPartitionElemRes(ResPartition[] partitionElemRes) {
		this.partitionElemRes = partitionElemRes;
	}
	public int getMaxPartitions() {
		return maxPartitions;
	}
	public void setMaxPartitions(int maxPartitions) {
		this.maxPartitions = maxPartitions;
	}
	public int getFileAgeLimt() {
		return fileAgeLimt;
	}
	public void setFileAgeLimt(int fileAgeLimt) {
		this.fileAgeLimt = fileAgeLimt;
	}
	@Override
	public String toString() {
		return "CommCacheRes{" +
				"partitionElemRes=" + Arrays.toString(partitionElemRes) +
				", maxPartitions=" + maxPartitions +
				", fileAgeLimt=" + fileAgeLimt +
				'}';
	}
}
