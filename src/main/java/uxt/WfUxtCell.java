/*
 * Cellular link record built on WfUxtLayerTwo. SetCellData stores the cell data, marks the link
 * connected when the data is non-null, and fills the network id, the last RSSI and the three
 * network property bytes. IsSameNetwork builds a scratch id from other cell data and compares it
 * with the stored one.
 */
package uxt;

import android.util.Log;

import com.bratenor.engine.cell.OverrideNetworkTypeFetcher;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.opn.TOpnOperatorType;
import com.bratenor.types.opn.WfOpnBaseItf;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Per Cellular network info
 * 
 * 
 */
public class WfUxtCell extends WfUxtLayerTwo
{
	static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.APP_FLOW);


	public static WfUxtCell Create()
	{
		WfUxtCell m = new WfUxtCell();
		m.ConstructId();
		return m;
	}

	private WfUxtCell()
	{
		// init
		super(TConnType.CNT_CELL);
	}

	public void SetCellData(final WfCellItf cellData)
	{
		LOG.ds("WfUxtCell SetCellData ", mCellData != null);

		mCellData = cellData;
		// Null data only clears the connected flag; the RSSI, network id and property bytes keep
		// their earlier values.
		mIsConnected = cellData!=null;
		if (mIsConnected)
		{
			// The dBm RSSI is narrowed to one byte.
			mLastRssi = (byte)cellData.GetRssi_dBm();
			mNetId.SetCellData(cellData);
			WfOpnBaseItf opn = cellData.GetOpn();
			TOpnOperatorType operType = TOpnOperatorType.OPN_NONE;
			// Without an operator object, the type stays OPN_NONE before it is converted to a
			// number.
			if (opn != null)
				operType = opn.GetOperatorType();

			mNetProp6 = (byte)OverrideNetworkTypeFetcher.getInstance().getTelephonyDisplayInfo();
			Log.d("WfUxtCell"  ,"setting mNetProp6 to "+mNetProp6);
			mNetProp7 = (byte)operType.FromEnumToInt();
			mNetProp8 = 0;
		}
	}
	
	public boolean IsSameNetwork(final WfCellItf cellData)
	{
		// Overwrites the reused mTempNetId on every call rather than allocating a new id.
		mTempNetId.SetCellData(cellData);
		return mTempNetId.equals(mNetId);
	}

	/////////
	// Members
	//////////
	private WfCellItf mCellData;
}
