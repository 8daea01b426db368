/*
 * Eight values with no fields: PFT_UNKNOWN first, then seven file kinds.
 */
package cache.type;

/**
 * The kinds of community cache (pid) files, told apart by the prefix of their names
 * (see WeFiComCacheUtils).
 */
public enum TPidFileType
{
	PFT_UNKNOWN,
	PFT_PUBLIC_ENCRYPTED,
	PFT_QUALITY_ENCRYPTED,
	PFT_PROVISIONING,
	PFT_OPN,
	PFT_FIND_WIFI,
	PFT_OPA,
	PFT_APP_CATEGORY
}
