/*
 * A two-value flag with no fields; ALC_DOES_NOT_AFFECT lets a value be set without marking the
 * access point.
 */
package cache.type;

/**
 * Whether setting a value on an access point marks it for the local AP cache.
 */
public enum TLocalCacheEffect
{
	ALC_AFFECTS,
	ALC_DOES_NOT_AFFECT
}
