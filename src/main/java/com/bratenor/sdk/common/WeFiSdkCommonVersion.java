/*
 * Supplies s_version, which WeFiParcelable appends as the third field of every parcel string;
 * neither read path checks it.
 */
package com.bratenor.sdk.common;

import android.annotation.SuppressLint;

/****************************************************************
 * version container for helping versioning of jsons
 *
 ****************************************************************/
@SuppressLint("ParcelCreator")
public class WeFiSdkCommonVersion  extends WeFiParcelable
{
	public static final int s_version = 1;
}
