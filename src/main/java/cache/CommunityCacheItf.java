/*
 * Adds to the read cache interface activation, an updating check, and the server exchange of
 * building a request and handling its response.
 */
package cache;

import com.bratenor.util.lang.xcpt.WfException;

import wefi.cl.CommCacheReq;
import wefi.cl.CommCacheRes;

public interface CommunityCacheItf extends ApReadCacheItf
{
	/** Causes the cache to activate */
	void Activate() throws WfException;
	
	/** True if the community cache is being updated */
	boolean IsUpdating();
	/** Handles a response from the server */
	void HandleServerResponse(final CommCacheRes pRes);
	/** Builds a server request */
	CommCacheReq BuildServerRequest(boolean isBasic);
}
