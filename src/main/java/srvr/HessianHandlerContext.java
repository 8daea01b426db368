/*
 * Pairs a Hessian call handler with a numeric id from a counter shared by all instances, and
 * converts itself to and from the generic context object passed along with calls. Instances must
 * come from Create, because it sets up the counter that the constructor increments.
 */
package srvr;

import com.bratenor.lang.thrd.CriticalInt32;
import com.bratenor.util.lang.lang.WfUnknownItf;

import srvr.hand.HessianHandlerItf;

/// Context info for Hessian calls - provides call ID and handler.
public class HessianHandlerContext implements WfUnknownItf
	{
	private static CriticalInt32 mIdCounter;
	private int mId;
	private HessianHandlerItf mHandler;

	public static HessianHandlerContext Create (HessianHandlerItf handler)
		{
		if (mIdCounter == null)
			mIdCounter = CriticalInt32.Create (0);
		return new HessianHandlerContext (handler);
		}
	private HessianHandlerContext (HessianHandlerItf handler)
		{
		mHandler = handler;
		mId = mIdCounter.Increment ();
		}
	public HessianHandlerItf Handler ()
		{
		return mHandler;
		}
	public int Id ()
		{
		return mId;
		}
	static public HessianHandlerContext FromContext (Object context)
		{
		// A context of any other type makes this cast throw ClassCastException.
		return (HessianHandlerContext) context;
		}
	public WfUnknownItf ToContext ()
		{
		return (WfUnknownItf) (this);
		}
	
	}
