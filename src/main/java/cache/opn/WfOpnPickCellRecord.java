/*
 * Leaf of the cell pick tree that holds a single record. AddRecord keeps the one with the smallest
 * serial number, and on a tie the one added first. PickRecord returns it for any cell, or null
 * when nothing was added.
 */
package cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/**
 * The end of a cell pick trail: every record that reaches it matches the cell, so the first one
 * in the file is kept.
 */
class WfOpnPickCellRecord implements WfOpnPickCellItf
{
	private WfOpnRecord mRecord;

	static WfOpnPickCellRecord Create()
	{
		return new WfOpnPickCellRecord();
	}

	private WfOpnPickCellRecord()
	{
	}

	@Override
	public void AddRecord(WfCanonicalNameItf canon, WfOpnRecord rec)
	{
		if (mRecord == null || rec.GetSerialNumber() < mRecord.GetSerialNumber())
			mRecord = rec;
	}

	@Override
	public WfOpnRecord PickRecord(WfCellItf cell)
	{
		return mRecord;
	}
}
