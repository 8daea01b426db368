/*
 * Wraps a single TServerTalkStatus under TCode.EServerTalkStatus with the local time; the status
 * is fixed at construction and only read afterwards.
 */
package com.bratenor.behave.notif;

import com.bratenor.types.hes.TServerTalkStatus;
import com.bratenor.util.behave.notif.TCode;

/**
 * The status of a conversation with the server.
 */
public class ServerTalkStatus extends BaseNotif
{
	private final TServerTalkStatus mStatus;

	public ServerTalkStatus(long localTimeMs, TServerTalkStatus status)
	{
		super(TCode.EServerTalkStatus, localTimeMs);
		mStatus = status;
	}

	public TServerTalkStatus Status()
	{
		return mStatus;
	}
}
