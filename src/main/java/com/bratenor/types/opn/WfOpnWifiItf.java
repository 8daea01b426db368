/*
 * Extends the OPN base with Wi-Fi sign-in facts: realms, auto-login and auto-connect flags, terms
 * acceptance and WPA authentication type, plus Clone, which returns another WfOpnWifiItf.
 */
package com.bratenor.types.opn;

import com.bratenor.types.enc.TWpaAuthType;
import java.util.ArrayList;

public interface WfOpnWifiItf extends WfOpnBaseItf
{
	String GetDisplayName();

	String GetRealmId();

	ArrayList<String> GetOtherAcceptedRealms();

	boolean IsWisprAutoLogin();

	boolean IsAutoConnect();

	boolean IsAcceptTermsRequired();

	TWpaAuthType GetWpaAuthType();

	WfOpnWifiItf Clone();
}
