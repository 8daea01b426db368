package cache;

import com.bratenor.core.MutableAccessPointItf;

/**
 * A cache the details of an access point can be restored from.
 */
public interface ApReadCacheItf
{
	/** Restores the cached details of the AP; true if anything was restored */
	boolean RestoreDetails(MutableAccessPointItf ap);
}
