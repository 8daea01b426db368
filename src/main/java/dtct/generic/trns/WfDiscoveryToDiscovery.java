/*
 * Supplies the transition that repeats discovery. Before the shared WfToDiscovery request runs, it
 * replaces env.mUrl with the external source URL when the page is loading one.
 */
package dtct.generic.trns;

import com.bratenor.util.lang.xcpt.WfException;

import dtct.WfStateEnv;

/**
 * Next request of a discovery: GET of the redirection the state machine moved into env.mUrl, or
 * of the page's external source while one is being loaded.
 */
public class WfDiscoveryToDiscovery extends WfToDiscovery
{
	/**
	 * Create an instance of the transition
	 * @return the transition object
	 * @throws WfException
	 */
	public static WfDiscoveryToDiscovery Create () throws WfException
	{
		return new WfDiscoveryToDiscovery ();
	}
	/**
	 * Private constructor - must be called only from factory method
	 */
	private WfDiscoveryToDiscovery ()
	{
	}
	/**
	 * Change to next state and execute processing
	 * @param Env	-environment including the URL to get
	 */
	@Override
	public void ChangeState (WfStateEnv Env) throws WfException
	{
		// The flag is read and mUrl written under the env's lock, so the swap cannot interleave
		// with other code holding that lock. super.ChangeState runs after the lock is released.
		synchronized (Env)
		{
			if (Env.mHtmlExternalSource)
				Env.mUrl = Env.mHtmlExternalSourceUrl;
		}
		super.ChangeState (Env);
	}
	@Override
	public String DebugName () { return "Discovery -> Discovery"; }
}
