/*
 * Callers obtain it through WfHesGlobals.GetFactory, one client per call.
 */
package com.bratenor.hessian;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Platform factory of Hessian clients, set in WfHesGlobals.
 */
public interface WfHesFactoryItf extends WfUnknownItf
{
	WfHesClientItf AllocateHessianClient();
}
