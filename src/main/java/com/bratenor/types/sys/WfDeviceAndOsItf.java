/*
 * Read-only device and operating-system facts: identifiers, maker and model, OS code and version,
 * carrier and SIM identifiers, and two capability flags.
 */
package com.bratenor.types.sys;

import com.bratenor.types.hes.TOsCode;

public interface WfDeviceAndOsItf
{
	String GetUeid();

	String GetUuid();

	String GetManufacturer();

	String GetModel();

	TOsCode GetOsCode();

	String GetOsVersionString();

	String GetHomeCarrier();

	String GetCarrierPlmn();

	String GetSimOperatorId();

	boolean SupportsEapSim();

	boolean SprintCmInstalled();
}
