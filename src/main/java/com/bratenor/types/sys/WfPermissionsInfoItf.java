/*
 * Reports permissions in one long, so at most 64 distinct permission bits fit.
 */
package com.bratenor.types.sys;

public interface WfPermissionsInfoItf
{
	/**
	 * One bit for each permission the application holds.
	 */
	long GetPermsBitFlag();
}
