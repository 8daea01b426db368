/*
 * Read-only access to the registration values the server gave this device.
 */
package com.bratenor.core;

/**
 * What the server gave this device when it registered: the CNC, the keys it knows the device by,
 * and the uuid. A CNC of 0 means not registered.
 */
public interface WfVolatileParamsItf
{
	long GetCnc();
	String GetUuid();
	String GetServerRegisterKey();
	String GetServerMobileRegisterKey();
}
