/*
 * Identifies the network a device is on, in a form usable as a hash-map key. SetCellData fills the
 * six public fields from a WfCellItf: a connection type, three identifiers chosen by technology
 * and sub-technology, a network type, and a sub-technology code from WfUxtUtils. hashCode and
 * equals first ask WfUxtUtils.IsCellConnectionType whether the connection type is cellular.
 * Cellular ids use all three identifiers plus whether a data sub-technology is present, while
 * other ids use only mNetId0 and mNetId3. Because the fields are public and mutable, an id changed
 * after being stored as a key no longer hashes to its slot.
 */
package uxt;

import com.bratenor.logger.WfLog;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TCellNetworkType;
import com.bratenor.types.hes.TCellSubTech;
import com.bratenor.types.hes.TCellTech;
import com.bratenor.types.uxt.TUxtConnType;

public class WfUxtNetId
{
    private static final String module = "UXT";
	
	/**
	 * Connection type code from TUxtConnType; it decides which fields hashCode and equals use.
	 */
	public byte mNetId0;
	/**
	 * First identifier: the CDMA system id, or the LTE or GSM PLMN, depending on the branch taken
	 * in SetCellData.
	 */
	public int mNetId1;
	/**
	 * Second identifier: the CDMA network id, the LTE tracking area code or the GSM location area
	 * code.
	 */
	public int mNetId2;
	/**
	 * Third identifier, and the only field besides mNetId0 that non-cellular ids compare: the CDMA
	 * base station id or the LTE or GSM cell id.
	 */
	public long mNetId3;
	/**
	 * Network type code; stored and printed, but ignored by hashCode and equals.
	 */
	public byte mNetId4;
	/**
	 * UXT sub-technology code; hashing and equality only look at whether it is zero.
	 */
	public byte mNetId5;
	
    /**
     * Starts as no connection with every identifier zero, so it follows the non-cellular rules
     * until SetCellData runs.
     */
    public static WfUxtNetId Create()
    {
    	return new WfUxtNetId((byte)TUxtConnType.UCT_NO_CONNECTION.FromEnumToInt(), 0, 0, 0, (byte)0, (byte)0);
    }     	
    
	WfUxtNetId(byte netId0, int netId1, int netId2, long netId3, byte netId4, byte netId5)
	{
        mNetId0 = netId0;
        mNetId1 = netId1;
        mNetId2 = netId2; 
        mNetId3 = netId3;
        mNetId4 = netId4;
        mNetId5 = netId5;
	}
	
    /**
     * Each branch writes all six fields, so nothing from a previous cell survives. mNetId5 comes
     * from WfUxtUtils.UxtCellSubTech, which returns 0 while the global cell-connected flag is
     * false, so the same cell can give different ids depending on that flag.
     */
    public void SetCellData(final WfCellItf cellData)
    {
        TCellNetworkType networkType = cellData.GetNetworkType();
        TCellTech cellTech = cellData.GetTech();
        int subTech = cellData.GetSubTech();
        switch (cellTech)
        {
            case CTC_CDMA:
            {
                mNetId0 = (byte)TUxtConnType.UCT_3GPP2.FromEnumToInt();
                // These CDMA sub-technologies, including unknown and IWLAN, read the CDMA ids. LTE
                // reads the LTE ids, and any other sub-technology falls back to the GSM ids.
                if (subTech == TCellSubTech.CST_TYPE_1xRTT.FromEnumToInt() || subTech == TCellSubTech.CST_EVDO_0.FromEnumToInt()
                        || subTech == TCellSubTech.CST_CDMA.FromEnumToInt() || subTech == TCellSubTech.CST_EVDO_A.FromEnumToInt()
                        || subTech == TCellSubTech.CST_EVDO_B.FromEnumToInt() || subTech == TCellSubTech.CST_TD_SCDMA.FromEnumToInt()
                        || subTech == TCellSubTech.CST_EDGE.FromEnumToInt() || subTech == TCellSubTech.CST_UNKNOWN.FromEnumToInt()
                        || subTech == TCellSubTech.CST_IWLAN.FromEnumToInt())
                {
                    mNetId1 = cellData.GetCdmaSid();
                    mNetId2 = cellData.GetCdmaNid();
                    mNetId3 = cellData.GetCdmaBsid();
                }
                else if (subTech == TCellSubTech.CST_LTE.FromEnumToInt())
                {
                    mNetId1 = cellData.GetLtePlmn();
                    mNetId2 = cellData.GetLteTac();
                    mNetId3 = cellData.GetLteCid();
                }
                else
                {
                    mNetId1 = cellData.GetGsmPlmn();
                    mNetId2 = cellData.GetGsmLac();
                    mNetId3 = cellData.GetGsmCid();
                }
                // The byte casts keep only the low eight bits of each code.
                mNetId4 = (byte)networkType.FromEnumToInt();
                mNetId5 = (byte)WfUxtUtils.UxtCellSubTech(subTech);
                break;
            }
            case CTC_GSM:
            {
                mNetId0 = (byte)TUxtConnType.UCT_3GPP.FromEnumToInt();
                if (subTech == TCellSubTech.CST_LTE.FromEnumToInt())
                {
                    mNetId1 = cellData.GetLtePlmn();
                    mNetId2 = cellData.GetLteTac();
                    mNetId3 = cellData.GetLteCid();
                }
                else
                {
                    mNetId1 = cellData.GetGsmPlmn();
                    mNetId2 = cellData.GetGsmLac();
                    mNetId3 = cellData.GetGsmCid();
                }
                mNetId4 = (byte)networkType.FromEnumToInt();
                mNetId5 = (byte)WfUxtUtils.UxtCellSubTech(subTech);
                break;
            }
            // Unknown technology zeroes every identifier, and UCT_UNKNOWN_CELL is not a cellular
            // type, so all such ids are equal under the non-cellular rules.
            case CTC_UNKNOWN:
            {
                mNetId0 = (byte)TUxtConnType.UCT_UNKNOWN_CELL.FromEnumToInt();
                mNetId1 = 0;
                mNetId2 = 0;
                mNetId3 = 0;
                mNetId4 = 0;
                mNetId5 = 0;
                break;
            }
            // Same result as CTC_UNKNOWN, plus a warning for technologies this switch does not
            // list.
            default:
            {
                WfLog.Warn(module, "Unknown cell technology: " + cellTech);
                mNetId0 = (byte)TUxtConnType.UCT_UNKNOWN_CELL.FromEnumToInt();
                mNetId1 = mNetId2 = 0;
                mNetId3 = 0;
                mNetId4 = 0;
                mNetId5 = 0;
                break;
            }
        }
    }
	
    /**
     * Sums exactly the fields that equals compares, so equal ids give equal keys; the long is
     * boxed to reuse Long.hashCode. Example: ids 310, 7 and 100 with sub-tech codes 20 and 85 both
     * add 1, so they hash alike and also compare equal. Each call is logged at noise level.
     */
    public int hashCode()
    {
    	Long key = WfUxtUtils.IsCellConnectionType(mNetId0) ? KeyValueForCell() : KeyValueForWifi();
    	WfLog.Noise(module, "net id hash: " + toString());
        return key.hashCode();
    }

    private long KeyValueForWifi()
    {
        return mNetId0 + mNetId3;
    }

    private long KeyValueForCell()
    {
        return mNetId0 + mNetId1 + mNetId2 + mNetId3 + WfUxtUtils.SubTechKeyValue(mNetId5);
    }

    /**
     * The rule is picked from this object's connection type alone. Both rules compare mNetId0
     * first, so a cellular id never equals a non-cellular one.
     */
    public boolean equals(Object objCompare)
    {
        return WfUxtUtils.IsCellConnectionType(mNetId0) ? EqualityTestForCell( (WfUxtNetId)objCompare ) : EqualityTestForWifi( (WfUxtNetId)objCompare );
    }
	
    private boolean EqualityTestForWifi(final WfUxtNetId data)
    {
        if (mNetId0 != data.mNetId0)
            return false;
        if (mNetId3 != data.mNetId3)
            return false;   
        return true;
    }

    private boolean EqualityTestForCell(final WfUxtNetId data)
    {
        if (mNetId0 != data.mNetId0)
            return false;
        if (mNetId1 != data.mNetId1)
            return false;
        if (mNetId2 != data.mNetId2)
            return false;
        if (mNetId3 != data.mNetId3)
            return false;
        // Compares only the presence of a data sub-technology: codes 20 and 85 both map to 1 and
        // match, while 0 matches only 0.
        if (WfUxtUtils.SubTechKeyValue(mNetId5) != WfUxtUtils.SubTechKeyValue(data.mNetId5))
            return false;
        return true;
    }	
	
    /**
     * Comma-separated fields in declaration order; this is the text hashCode logs.
     */
    public String toString()
    {
        String str = "";

        str += mNetId0;
        str += ",";
        str += mNetId1;
        str += ",";
        str += mNetId2;
        str += ",";
        str += mNetId3;
        str += ",";
        str += mNetId4;
        str += ",";
        str += mNetId5;

        return str;
    }		
}
