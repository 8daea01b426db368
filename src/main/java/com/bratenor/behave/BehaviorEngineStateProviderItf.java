/*
 * Read-only view of engine state for the behaviour manager: the current connection mode with its
 * reason, the groups as a single string, and the Cnc value.
 */
package com.bratenor.behave;

import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;

/**
 * Supplies the behaviour manager with the engine's connection mode, groups and client number.
 */
public interface BehaviorEngineStateProviderItf
{
	TConnMode BehaviorEngineStateProvider_GetConnMode();

	TConnModeReason BehaviorEngineStateProvider_GetConnModeReason();

	String BehaviorEngineStateProvider_GetGroups();

	long BehaviorEngineStateProvider_GetCnc();
}
