/*
 * Extends the read-only cache interface with updating an access point under a change mask,
 * removing one, and saving the cache, which happens only when forced or when due by time.
 */
package cache;

import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.lang.xcpt.WfException;

public interface ApCacheItf extends ApReadCacheItf
{
	/**
	 * Adds/Updates AP
	 * 
	 * @param pAp
	 * @param changeFlags
	 **/
	void UpdateAp(final AccessPointItf pAp, int changeFlags);

	/** Removes the specified AP */
	boolean Remove(final AccessPointItf pAp);

	/**
	 * Saves the cache locally, if needed by specified flag or by time
	 * 
	 * @param force
	 * @throws WfException
	 */
	void Sync(boolean force) throws WfException;
}
