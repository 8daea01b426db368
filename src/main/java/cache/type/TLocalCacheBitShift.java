/*
 * Mask bits are 1 << ordinal(), so LCI_IS_CAPTIVE is 0x01, LCI_IS_WISPR is 0x04 and LCI_OPN_BYPASS
 * is 0x40. New values can only be added at the end.
 */
package cache.type;

/**
 * Bits of the local AP cache change mask. The bit of each value is 1 << ordinal(), and the mask
 * is saved in the cache file, so the order must not change.
 */
public enum TLocalCacheBitShift
{
	LCI_IS_CAPTIVE,
	LCI_CAPTIVE_LOGIN_TYPE,
	LCI_IS_WISPR,
	LCI_INTERNET_VERIFIED,
	LCI_CATEGORY,
	LCI_SPOC_CLICKS,
	LCI_OPN_BYPASS
}
