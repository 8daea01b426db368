/*
 * Holds the login state and credential sources used by a test; the factory sets only the
 * captive-connect supplier, and the other public fields keep Java defaults (false and null) until
 * assigned.
 */
package dtct;

import dtct.html.WfHtmlLoginDataSupplierItf;
import dtct.wispr.WfWisprCredentialsIteratorItf;
import dtct.wispr.WfWisprCredentialsItf;

public class WfLoginData
{
    //----------------  member variables ---------------------
    public boolean mIsLoggedInViaWispr;
    public WfWisprCredentialsItf mCredentialsNotTriedYet;
    public WfHtmlLoginDataSupplierItf mHtmlLoginDataSupplier;
    public WfCaptiveConnectDataSupplierItf mCaptiveConnectDataSupplier;
    public WfWisprCredentialsIteratorItf mCredsIterator;

    //----------------------------------------
    public static WfLoginData Create(WfCaptiveConnectDataSupplierItf aCaptiveConnectDataSupplier)
    {
        // The constructor is private, so this factory is the only way to build one.
        return new WfLoginData(aCaptiveConnectDataSupplier);
    }

    //---------------------------------------------------------------------

    private WfLoginData(WfCaptiveConnectDataSupplierItf aCaptiveConnectDataSupplier)
    {
        mCaptiveConnectDataSupplier = aCaptiveConnectDataSupplier;
    }

}
