package com.bratenor.core.opa;

/**
 * What ApMgr asks the OPA manager.
 */
public interface WfOpaMgrItf
{
	/** True while the app in the foreground has a rule that holds network reselection back. */
	boolean DelayReselection();
}
