/*
 * Only two values: an OPA rule applies either in the foreground or in the background.
 */
package cache.opa;

/**
 * Whether an OPA rule applies to its application in the foreground or in the background.
 */
public enum TForeground
{
	FGD_FOREGROUND,
	FGD_BACKGROUND
}
