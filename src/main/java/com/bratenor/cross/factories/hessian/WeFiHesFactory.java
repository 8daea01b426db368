/*
 * Hands out a new, independent WeFiHesClient for every request, so cancelling one client leaves
 * the others untouched.
 */
package com.bratenor.cross.factories.hessian;

import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.hessian.WfHesFactoryItf;

/**
 * Android Hessian factory: every client posts one call over HTTP(S) with caucho Hessian 2.
 */
public class WeFiHesFactory implements WfHesFactoryItf
{
	@Override
	public WfHesClientItf AllocateHessianClient()
	{
		return new WeFiHesClient();
	}
}
