/*
 * Category and UGM status the server holds for an access point.
 */
package com.bratenor.types.core;

import com.bratenor.types.hes.TCategory;

/**
 * Public data the server holds on an access point.
 */
public interface WfPublicDataItf
{
	TCategory GetCategory();

	TUgmStatus GetUgmStatus();
}
