/*
 * Java peer for a ping listener with two callbacks, a ping result and a ping exception. Each
 * callback forwards its arguments unchanged to a native method implemented in managed code. The
 * static block registers both methods with mono.android.Runtime when the class loads.
 */
package mono.com.wefi.net.util;

public class Ping_PingListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.bratenor.net.util.Ping.PingListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// There is one entry per callback. (JI)V is the JNI form of a long and an int returning
		// void, which matches onPing.
		__md_methods = 
			"n_onPing:(JI)V:GetOnPing_JIHandler:Com.Wefi.Net.Util.Ping/IPingListenerInvoker, WeFiSDK\n" +
			"n_onPingException:(Ljava/lang/Exception;I)V:GetOnPingException_Ljava_lang_Exception_IHandler:Com.Wefi.Net.Util.Ping/IPingListenerInvoker, WeFiSDK\n" +
			"";
		mono.android.Runtime.register ("Com.Wefi.Net.Util.Ping+IPingListenerImplementor, WeFiSDK", Ping_PingListenerImplementor.class, __md_methods);
	}


	public Ping_PingListenerImplementor ()
	{
		super ();
		// Activation happens only when the runtime class is exactly this one.
		if (getClass () == Ping_PingListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Wefi.Net.Util.Ping+IPingListenerImplementor, WeFiSDK", "", this, new java.lang.Object[] {  });
	}


	public void onPing (long p0, int p1)
	{
		n_onPing (p0, p1);
	}

	private native void n_onPing (long p0, int p1);


	public void onPingException (java.lang.Exception p0, int p1)
	{
		n_onPingException (p0, p1);
	}

	private native void n_onPingException (java.lang.Exception p0, int p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily and keeps added objects reachable until monodroidClearReferences
	 * is called.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
