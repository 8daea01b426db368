/*
 * Search languages; WeANDSFSearchFilter starts with UNKNOWN until one is set.
 */
package com.bratenor.sdk.common;

/**
 * Language of a network search.
 */
public enum WeANDSFLanguage
{
	UNKNOWN,
	ENGLISH,
	THAI
}
