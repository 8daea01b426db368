/*
 * Plain two-constant enum with no codes and no parcel support of its own.
 */
package com.bratenor.sdk.common;

/**
 * Where the category of a user-generated venue update comes from.
 */
public enum UgmSourceType
{
	PREDEFINED,
	USER_DEFINED
}
