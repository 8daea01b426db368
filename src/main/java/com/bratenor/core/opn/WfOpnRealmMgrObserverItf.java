/*
 * Two callbacks: one realm changed, passed as that realm, or the whole set was reloaded.
 */
package com.bratenor.core.opn;

/**
 * Told by the realm manager when a realm's credentials or auto-login setting change.
 */
public interface WfOpnRealmMgrObserverItf
{
	void OpnRealmMgr_OnOneRealmChange(WfOpnRealmItf changedRealm);
	void OpnRealmMgr_OnReload();
}
