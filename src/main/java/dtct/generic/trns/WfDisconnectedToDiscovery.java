/*
 * Supplies the opening transition of a detection cycle. ChangeState comes unchanged from
 * WfToDiscovery, so this class defines only the factory and the log name.
 */
package dtct.generic.trns;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * First request of a detection cycle: GET of the verification site's URL (env.mUrl, set by
 * WfStateEnv.SetInitialUrl).
 */
public class WfDisconnectedToDiscovery extends WfToDiscovery
{
	/**
	 * Create an instance of the transition
	 * @return the transition object
	 * @throws WfException
	 */
	public static WfDisconnectedToDiscovery Create () throws WfException
	{
		return new WfDisconnectedToDiscovery ();
	}
	/**
	 * Private constructor - must be called only from factory method
	 */
	private WfDisconnectedToDiscovery ()
	{
	}
	@Override
	public String DebugName () { return "Disconnected -> Discovery"; }
}
