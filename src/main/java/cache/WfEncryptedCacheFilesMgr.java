/*
 * Loads a directory of cache files whose contents are encrypted, making sure one AES/CBC cipher
 * object exists per candidate file before the base class loads them. StartLoading compares the
 * base class's candidate count with the ciphers already built. If there are enough, it loads at
 * once. Otherwise it hands itself to the threads factory, whose worker runs StartLongOperation to
 * create the missing ciphers, load the files and report to the observer. Subclasses fetch a cipher
 * by file index with GetCipher and the shared key with GetKey, and IsReloading tells them whether
 * a full load is still under way.
 */
package cache;

import cache.type.TCacheLoadMode;

import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.lang.thrd.ThreadsFactoryItf;
import com.bratenor.lang.thrd.ThreadsGlobals;
import com.bratenor.lang.thrd.WfAsyncItf;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * This class can be derived from for cache files dirs where files should be encrypted
 * It contains a method for loading the encryption ciphers in a long thread
 *
 */
public abstract class WfEncryptedCacheFilesMgr extends WfCacheFilesMgr implements WfAsyncItf
{
	private static final String mModule = "CommCache";

	/**
	 * One cipher per candidate file, indexed like the files; the list only grows here, so after a
	 * larger load a smaller one finds enough ciphers and runs synchronously.
	 */
	private ArrayList<WfCipherItf> 		mCiphers;
	private WfSecretKeySpecItf			mKey;
	private ThreadsFactoryItf			mThreadsFactory;
	/**
	 * True from construction and from each StartLoading call until DoLoadCandidates finishes or
	 * cipher creation fails; starting true means a subclass sees a reload before the first load
	 * completes.
	 */
	private boolean						mReloading = true;

	/**
	 *
	 * @return the loading mode - synchronic if there are enough ciphers, otherwise asynchronic
	 */
	@Override
	public TCacheLoadMode StartLoading() throws WfException
	{
		mReloading = true;
		int numFiles = super.NumCandidates();
		int numCiphers = mCiphers.size();
		// Example: 5 candidates and 2 ciphers take the async path, which then builds 3 more; 2
		// candidates and 5 ciphers load right away.
		if (numFiles > numCiphers)
		{
			WfLog.Info(mModule, new StringBuilder("Need more ciphers for files of type " + PrefixForDebug() +
					". ciphers=" + numCiphers + ", candidates=" + numFiles + ". Starting thread."));

			// The caller must wait for the observer's completion callback, since the files are
			// loaded later by the launched operation.
			mThreadsFactory.LaunchAsyncOperation(this);
			return TCacheLoadMode.CLM_ASYNCHRONIC;
		}

		// doing it now - will be fast :-)
		DoLoadCandidates();
		return TCacheLoadMode.CLM_SYNCHRONIC;
	}

	/////////////////  implementation of WfAsyncItf

	@Override
	public int StartLongOperation()
	{
		int retval = 0;	// 0 = success, 1 = failure
		int notLoaded, total;
		WfCipherItf cipher;

		total = super.NumCandidates();
		// Only the shortfall is created; if the list already covers all candidates this is zero or
		// negative and the loop does nothing.
		notLoaded = total - mCiphers.size();

		WfLog.Info(mModule, new StringBuilder("Creating ciphers for cache files: " + PrefixForDebug()+
						" (notLoaded="+notLoaded+", total="+total+")"));

		try
		{
			WfEncFactoryItf encFac = WfEncGlobals.GetFactory();
			for (int i = 0; i < notLoaded; ++i)
			{
				// Each file gets its own cipher object, using AES in CBC mode with PKCS5 padding.
				cipher = encFac.CreateCipher("AES/CBC/PKCS5Padding");
				mCiphers.add(cipher);
			}

		}
		catch (WfException e)
		{
			WfLog.Err(mModule, new StringBuilder("Failed to initialize ciphers: " + e.toString()));
			// A failure stops the loop: ciphers made before it stay in the list, no file is
			// loaded, and the reloading flag is cleared so subclasses do not wait on it.
			retval = 1;
			mReloading = false;
		}

		boolean wasOk = retval == 0;
		if (wasOk)
		{
			WfLog.Info(mModule, new StringBuilder("Ciphers created for cache files: " + PrefixForDebug()));
			DoLoadCandidates();
		}

		// The observer is told in both cases, with wasOk false when ciphers could not be made.
		WfCacheFileMgrObserverItf observer = GetObserver();
		if (observer != null)
			observer.CacheFileMgr_OnAsyncLoadComplete(this, wasOk);

		// Reports 0 on success and 1 on failure as the async interface result.
		return retval;
	}


	//////  initialization functions

	/**
	 *
	 * @param maxNumFiles : maximum number of allowed files in this dir
	 * @param observer : observer of files manager (where manager can post async results)
	 */
	protected WfEncryptedCacheFilesMgr(int maxNumFiles, WfCacheFileMgrObserverItf observer)
	{
		super(maxNumFiles, observer);
	}

	@Override
	protected void Construct() throws WfException
	{
		// The cipher list, threads factory and key are prepared before super.Construct() runs;
		// StartLoading and StartLongOperation read them without null checks.
		mCiphers = new ArrayList<WfCipherItf>();
		mThreadsFactory = ThreadsGlobals.GetFactory();

		byte [] keyTxt = new byte [16];	// placeholder key bytes

		// Builds the AES key spec from all 16 bytes of the array starting at offset 0; GetKey
		// hands this same object to every caller.
		mKey = WfEncGlobals.GetFactory().CreateSecretKeySpec(keyTxt, 0, 16, "AES");

		super.Construct();
	}

	protected WfCipherItf GetCipher(int ndx) throws WfException
	{
		int size = mCiphers.size();
		// Valid indexes run from 0 to the cipher count minus one; anything else, including an
		// index whose cipher was never built, throws.
		if (ndx < 0 || ndx >= size)
			throw new WfException("GetCipher got a bad index");

		return mCiphers.get(ndx);
	}

	/**
	 * Get an AES key for cache file encryption.
	 * @return key to decrypt file
	 */
	protected WfSecretKeySpecItf GetKey()
	{
		return mKey;
	}

	/**
	 * Find out if we are during a reload of all ciphers in our files dir
	 * (we don't want to do a partial reload in our dir)
	 * @return true if in reloading state
	 */
	protected boolean IsReloading()
	{
		return mReloading;
	}

	private void DoLoadCandidates()
	{
		// have enough ciphers - we can load our files
		super.LoadSynchronously();
		// Cleared only after the base synchronous load returns, so IsReloading stays true
		// throughout it.
		mReloading = false;
	}

}
