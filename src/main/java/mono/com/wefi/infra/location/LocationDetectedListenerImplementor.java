/*
 * Java peer for a location-detected listener implemented in managed code. The static block
 * registers the class and its native method list with mono.android.Runtime before any instance
 * exists, and onLocationDetected forwards each location straight to n_onLocationDetected.
 */
package mono.com.wefi.infra.location;

public class LocationDetectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.bratenor.infra.location.LocationDetectedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLocationDetected:(Lcom/bratenor/sdk/common/WeFiLocation;)V:GetOnLocationDetected_Lcom_bratenor_sdk_common_WeFiLocation_Handler:Com.Wefi.Infra.Location.ILocationDetectedListenerInvoker, WeFiSDK\n" +
			"";
		mono.android.Runtime.register ("Com.Wefi.Infra.Location.ILocationDetectedListenerImplementor, WeFiSDK", LocationDetectedListenerImplementor.class, __md_methods);
	}


	public LocationDetectedListenerImplementor ()
	{
		super ();
		// The runtime-class check limits activation to direct instances; subclasses do not make
		// this call.
		if (getClass () == LocationDetectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Wefi.Infra.Location.ILocationDetectedListenerImplementor, WeFiSDK", "", this, new java.lang.Object[] {  });
	}


	public void onLocationDetected (com.bratenor.sdk.common.WeFiLocation p0)
	{
		n_onLocationDetected (p0);
	}

	private native void n_onLocationDetected (com.bratenor.sdk.common.WeFiLocation p0);

	/**
	 * Holds references added by the runtime so they stay alive. It is null until the first add,
	 * and clearing empties it but keeps the list object.
	 */
	private java.util.ArrayList refList;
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
