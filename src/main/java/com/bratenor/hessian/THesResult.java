/*
 * Stored by constant name, so renaming a constant breaks stored values, while reordering does not.
 */
package com.bratenor.hessian;

/**
 * Outcome of one Hessian call, as handed to WfHesResponseHandlerItf.OnHessianResponse. The Room
 * converters store it by constant name.
 */
public enum THesResult
{
	WF_HES_OK,
	WF_HES_TIMEOUT,
	WF_HES_CORRUPTED,
	WF_HES_GENERAL_FAILURE,
	WF_HES_NOT_SET,
}
