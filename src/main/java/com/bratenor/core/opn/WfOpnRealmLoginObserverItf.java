/*
 * One callback that carries the realm id and whether its credentials are now flagged wrong or
 * cleared again.
 */
package com.bratenor.core.opn;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Told by ApMgr when a login with a realm's credentials was rejected, or accepted again.
 */
public interface WfOpnRealmLoginObserverItf
{
	void OpnRealmLogin_OnWrongCredentials(String realmId, boolean wrongCredentials) throws WfException;
}
