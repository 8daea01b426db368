/*
 * Base for cache directories whose files need no preparation: StartLoading always loads at once
 * through the base class and reports synchronous mode, so no completion callback is expected.
 */
package cache;

import cache.type.TCacheLoadMode;

import com.bratenor.util.lang.xcpt.WfException;

public abstract class WfSimpleCacheFilesMgr extends WfCacheFilesMgr
{

	/**
	 *
	 * @return the loading mode - always synchronic
	 */
	@Override
	public TCacheLoadMode StartLoading() throws WfException
	{
		super.LoadSynchronously();
		return TCacheLoadMode.CLM_SYNCHRONIC;
	}


	//////  initialization functions

	/**
	 *
	 * @param maxNumFiles : maximum number of allowed files in this dir
	 * @param observer : observer of files manager (where manager can post async results)
	 */
	protected WfSimpleCacheFilesMgr(int maxNumFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxNumFiles, observer);
	}

	@Override
	protected void Construct() throws WfException
	{
		super.Construct();
	}

}
