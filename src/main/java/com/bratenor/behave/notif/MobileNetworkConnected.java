/*
 * Shared base for mobile connect notifications. The subclass supplies its code, and this class
 * stores the connection's traffic counters and the client's own counters. It also holds a
 * virtual-session tag that can be changed after construction.
 */
package com.bratenor.behave.notif;

import com.bratenor.behave.TVirtualSession;
import com.bratenor.util.behave.notif.TCode;

/**
 * A mobile data connection (cellular or WiMAX) was established, with its counters and WeFi's own
 * traffic counters at that time.
 */
public abstract class MobileNetworkConnected extends BaseNotif
{
	private final long mReceivedBytes;
	private final long mSentBytes;
	private final int mUsedApi;
	private final long mWefiRx;
	private final long mWefiTx;
	private final int mWefiUsedApi;
	/**
	 * The one mutable field. It starts non-virtual and only SetVirtualSession changes it, so
	 * IsVirtualSession is false until then.
	 */
	private TVirtualSession mVirtualSession = TVirtualSession.VS_NON_VIRTUAL_SESSION;

	protected MobileNetworkConnected(TCode code, long localTimeMs, long receivedBytes, long sentBytes, int usedApi, long wefiRx, long wefiTx, int wefiUsedApi)
	{
		super(code, localTimeMs);
		mReceivedBytes = receivedBytes;
		mSentBytes = sentBytes;
		mUsedApi = usedApi;
		mWefiRx = wefiRx;
		mWefiTx = wefiTx;
		mWefiUsedApi = wefiUsedApi;
	}

	public long ReceivedBytes()
	{
		return mReceivedBytes;
	}

	public long SentBytes()
	{
		return mSentBytes;
	}

	public long WefiRx()
	{
		return mWefiRx;
	}

	public long WefiTx()
	{
		return mWefiTx;
	}

	public int WefiUsedApi()
	{
		return mWefiUsedApi;
	}

	/**
	 * Marks whether this notification ends or starts a virtual session; platform notifications
	 * are non-virtual.
	 */
	public void SetVirtualSession(TVirtualSession virtualSession)
	{
		mVirtualSession = virtualSession;
	}

	public TVirtualSession VirtualSession()
	{
		return mVirtualSession;
	}

	public boolean IsVirtualSession()
	{
		// True only for VS_VIRTUAL_SESSION, the enum's single virtual value.
		return mVirtualSession == TVirtualSession.VS_VIRTUAL_SESSION;
	}
}
