/*
 * Lets start-up code tell a fresh install or upgrade, and a crash recovery, apart from a normal
 * start.
 */
package com.bratenor.core.type;

/**
 * How the engine starts: the first run after an install or upgrade, a normal start, or a restart
 * after a crash.
 */
public enum TInitMode
{
	INM_FIRST_RUN_AFTER_INSTALL,
	INM_REGULAR,
	INM_AUTO_RESTART
}
