/*
 * One level of the GSM cell pick tree. mLevel chooses whether GetParam and GetValue read the PLMN,
 * the LAC or the cell id, from a record's canonical name and from a cell respectively.
 * CreateChildPick chains the levels from PLMN to LAC to CID and ends each trail in a
 * WfOpnPickCellRecord leaf.
 */
package cache.opn;

import com.bratenor.net.canon.WfCanonicalNameItf;
import com.bratenor.types.WfCellItf;

/**
 * Picks GSM OPN records ("/3GPP/plmn/lac/cid") by PLMN, then LAC, then cell id.
 */
class WfOpnPickPlmn extends WfOpnPickCellInt
{
	private static final int LEVEL_PLMN = 0;
	private static final int LEVEL_LAC = 1;
	private static final int LEVEL_CID = 2;

	private final int mLevel;

	static public WfOpnPickPlmn Create()
	{
		return new WfOpnPickPlmn(LEVEL_PLMN);
	}

	private WfOpnPickPlmn(int level)
	{
		mLevel = level;
	}

	@Override
	public Integer GetParam(WfCanonicalNameItf canon)
	{
		switch (mLevel)
		{
		case LEVEL_PLMN:
			return canon.GetGsmPlmn();
		case LEVEL_LAC:
			return canon.GetGsmLac();
		default:
			return canon.GetGsmCid();
		}
	}

	@Override
	public Integer GetValue(WfCellItf cell)
	{
		switch (mLevel)
		{
		case LEVEL_PLMN:
			return cell.GetGsmPlmn();
		case LEVEL_LAC:
			return cell.GetGsmLac();
		default:
			return cell.GetGsmCid();
		}
	}

	@Override
	public WfOpnPickCellItf CreateChildPick()
	{
		if (mLevel == LEVEL_CID)
			return WfOpnPickCellRecord.Create();
		return new WfOpnPickPlmn(mLevel + 1);
	}
}
