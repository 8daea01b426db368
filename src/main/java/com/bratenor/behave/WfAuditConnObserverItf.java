/*
 * Single-callback interface that receives the connection type and parent connection id of a
 * session.
 */
package com.bratenor.behave;

import com.bratenor.types.hes.TConnType;

/**
 * Told each time a non-virtual connection session gets its id.
 */
public interface WfAuditConnObserverItf
{
	void AuditConn_OnParentConnIdCreated(TConnType connType, long parentConnId);
}
