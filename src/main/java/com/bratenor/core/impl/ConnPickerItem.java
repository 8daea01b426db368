/*
 * Holds the connection picker's result, which is either an access point or a cell. The two Create
 * overloads fill one target and leave the other null. The type and target are fixed at creation.
 * Only the reconnect reason is mutable, and it starts at RR_UNKNOWN until a reselection sets it.
 */
package com.bratenor.core.impl;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.core.type.TReconnectReason;
import com.bratenor.types.WfCellItf;
import com.bratenor.types.core.AccessPointItf;

/**
 * The picker's answer. It holds the access point or the cell it was made for; the reason starts
 * as RR_UNKNOWN and ApMgr sets it when a reselection is decided.
 */
public class ConnPickerItem implements ConnPickerItemItf
{
	private final TConnPickerItemType mType;
	private final AccessPointItf mAccessPoint;
	private final WfCellItf mCell;
	/**
	 * The only mutable field, and not synchronized.
	 */
	private TReconnectReason mReconnectReason = TReconnectReason.RR_UNKNOWN;

	public static ConnPickerItem Create(TConnPickerItemType type, AccessPointItf ap)
	{
		// A Wi-Fi choice: the cell stays null.
		return new ConnPickerItem(type, ap, null);
	}

	public static ConnPickerItem Create(TConnPickerItemType type, WfCellItf cell)
	{
		// A cellular choice: the access point stays null.
		return new ConnPickerItem(type, null, cell);
	}

	private ConnPickerItem(TConnPickerItemType type, AccessPointItf ap, WfCellItf cell)
	{
		mType = type;
		mAccessPoint = ap;
		mCell = cell;
	}

	@Override
	public TConnPickerItemType GetType()
	{
		return mType;
	}

	@Override
	public AccessPointItf GetAccessPoint()
	{
		return mAccessPoint;
	}

	/** The cell data for a cellular choice, else null. */
	public WfCellItf GetCell()
	{
		return mCell;
	}

	@Override
	public TReconnectReason GetReconnectReason()
	{
		return mReconnectReason;
	}

	@Override
	public void SetReconnectReason(TReconnectReason reason)
	{
		mReconnectReason = reason;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// For example, "<type>, reason=RR_UNKNOWN, ap=<ap>"; parts for a null access point or cell
		// are left out.
		sb.append(mType).append(", reason=").append(mReconnectReason);
		if (mAccessPoint != null) {
			sb.append(", ap=").append(mAccessPoint.toString());
		}
		if (mCell != null) {
			sb.append(", cell=").append(mCell.toString());
		}
		return sb.toString();
	}
}
