/*
 * Holds the link-layer state of one connection type, on top of the traffic counters inherited from
 * WfUxtTrafficSample, and renders that state as text for logs. Both net ids stay null until
 * ConstructId sets them. ConstructId must therefore run before toString, which reads mNetId
 * directly.
 */
package uxt;

import android.util.Log;

import com.bratenor.types.hes.TConnType;

class WfUxtLayerTwo extends WfUxtTrafficSample
{	
	public TConnType mConnType;
	public boolean   mIsConnected;
	public byte      mLastRssi;
	public int       mScore;
	WfUxtNetId       mTempNetId;
	public WfUxtNetId       mNetId;
	public int       mFrequency;
	public byte      mNetProp6;
	public byte      mNetProp7;
	public byte      mNetProp8;
	public byte      mNetProp9;
	public byte      mNetProp10;

	WfUxtLayerTwo(TConnType connType)
	{
		super();
		mConnType = connType;
	}

	void ConstructId()
	{
		mNetId = WfUxtNetId.Create();
		mTempNetId = WfUxtNetId.Create();
	}

	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();

		ret.append("connType=");
		ret.append(mConnType);

		ret.append(",id=(");
		ret.append(mNetId.toString());
		ret.append(")");


		ret.append(",");
		ret.append(mNetProp6);

		ret.append(",");
		ret.append(mNetProp7);

		ret.append(",");
		ret.append(mNetProp8);

		ret.append(",");
		ret.append(mNetProp9);

		ret.append(",");
		ret.append(mNetProp10);

		ret.append(")");


		ret.append(",connected="); ret.append(mIsConnected);
		ret.append(",rssi="); ret.append(mLastRssi);
		ret.append(",score="); ret.append(mScore);
		ret.append(" ,frequency="); ret.append(mFrequency);

		// Each call also writes the text to the Android debug log, so calling toString has a side
		// effect.
		Log.d("WfUtxLayerTwo", "toString = " + ret.toString());

		return ret.toString();
	}
}
