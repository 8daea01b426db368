/*
 * A package-private callback interface with a single method, run on each dispatch round.
 */
package com.bratenor;

/**
 * Checks the screen state and starts or stops the keep-alive service to match; called on every
 * dispatch round.
 */
interface IWeFiDispatcherHandler {

	void serviceLifecycleChanger();
}
