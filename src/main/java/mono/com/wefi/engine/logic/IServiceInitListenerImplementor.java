/*
 * Java peer for an init-finished listener whose behavior runs in managed code. Loading the class
 * registers it and its native method table with mono.android.Runtime, and onInitFinished passes
 * both arguments unchanged to a native method. refList keeps objects handed in by the runtime
 * reachable from Java until they are cleared.
 */
package mono.com.wefi.engine.logic;

public class IServiceInitListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.bratenor.engine.logic.IServiceInitListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry pairs a native method and its JNI signature with the
		// handler and invoker type that back it.
		__md_methods = 
			"n_onInitFinished:(Landroid/content/Context;Lcom/bratenor/engine/EngineEventsLstnr;)V:GetOnInitFinished_Landroid_content_Context_Lcom_bratenor_engine_EngineEventsLstnr_Handler:Com.Wefi.Engine.Logic.IServiceInitListenerInvoker, WeFiSDK\n" +
			"";
		mono.android.Runtime.register ("Com.Wefi.Engine.Logic.IServiceInitListenerImplementor, WeFiSDK", IServiceInitListenerImplementor.class, __md_methods);
	}


	public IServiceInitListenerImplementor ()
	{
		super ();
		// Only instances of exactly this class are activated here; subclass instances skip this
		// call.
		if (getClass () == IServiceInitListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Wefi.Engine.Logic.IServiceInitListenerImplementor, WeFiSDK", "", this, new java.lang.Object[] {  });
	}


	public void onInitFinished (android.content.Context p0, com.bratenor.engine.EngineEventsLstnr p1)
	{
		n_onInitFinished (p0, p1);
	}

	private native void n_onInitFinished (android.content.Context p0, com.bratenor.engine.EngineEventsLstnr p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created on first add, and the references it holds stay reachable until
	 * monodroidClearReferences empties it.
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
