/*
 * One level of the CDMA cell pick tree. mLevel chooses whether GetParam and GetValue read the SID,
 * the NID or the base station id, from a record's canonical name and from a cell respectively.
 * CreateChildPick chains the levels from SID to NID to BSID and ends each trail in a
 * WfOpnPickCellRecord leaf.
 */
package cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/**
 * Picks CDMA OPN records ("/3GPP2/sid/nid/bsid") by SID, then NID, then base station id.
 */
class WfOpnPickSid extends WfOpnPickCellInt
{
	private static final int LEVEL_SID = 0;
	private static final int LEVEL_NID = 1;
	private static final int LEVEL_BSID = 2;

	private final int mLevel;

	static public WfOpnPickSid Create()
	{
		return new WfOpnPickSid(LEVEL_SID);
	}

	private WfOpnPickSid(int level)
	{
		mLevel = level;
	}

	@Override
	public Integer GetParam(WfCanonicalNameItf canon)
	{
		switch (mLevel)
		{
		case LEVEL_SID:
			return canon.GetCdmaSid();
		case LEVEL_NID:
			return canon.GetCdmaNid();
		default:
			return canon.GetCdmaBsid();
		}
	}

	@Override
	public Integer GetValue(WfCellItf cell)
	{
		switch (mLevel)
		{
		case LEVEL_SID:
			return cell.GetCdmaSid();
		case LEVEL_NID:
			return cell.GetCdmaNid();
		default:
			return cell.GetCdmaBsid();
		}
	}

	@Override
	public WfOpnPickCellItf CreateChildPick()
	{
		if (mLevel == LEVEL_BSID)
			return WfOpnPickCellRecord.Create();
		return new WfOpnPickSid(mLevel + 1);
	}
}
