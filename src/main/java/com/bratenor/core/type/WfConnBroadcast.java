/*
 * Carries one TConnChange captured by Create and returns it through GetConnChange. The constructor
 * is private and no setter exists, so the value is fixed once built.
 */
package com.bratenor.core.type;

/*****************************************************************************************************************
 *                                               CLASS WfConnBroadcast
 *****************************************************************************************************************/
public class WfConnBroadcast
{
	private TConnChange mConnChange;
	
	public static WfConnBroadcast Create (TConnChange connChange)
	{
		return new WfConnBroadcast(connChange);
	}
	private WfConnBroadcast (TConnChange connChange)
	{
		// Null is not rejected; GetConnChange would then return null.
		mConnChange = connChange;
	}
	public TConnChange GetConnChange()
	{
		return mConnChange;
	}
}
