/*
 * Describes one outcome of the connection choice; GetType says which kind it is. The reconnect
 * reason is its one mutable part and is set through SetReconnectReason after the item exists.
 */
package com.bratenor.core;

import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TReconnectReason;
import com.bratenor.types.core.AccessPointItf;

/**
 * One choice of the connection picker: an access point, the cellular network, a reconnect to the
 * current network, or the note that every option was tried.
 */
public interface ConnPickerItemItf
{
	TConnPickerItemType GetType();
	/** The chosen access point; null for cellular and for the exhausted note. */
	AccessPointItf GetAccessPoint();
	/** Why the current connection should be left; RR_UNKNOWN until a reason is set. */
	TReconnectReason GetReconnectReason();
	void SetReconnectReason(TReconnectReason reason);
}
