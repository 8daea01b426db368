/*
 * Lets the engine steer the connection choice: it sets and reads the connection mode, reads the
 * filter in force, and passes VoIP call and stay-connected events on to the picker.
 */
package com.bratenor.core;

import com.bratenor.types.TConnMode;
import com.bratenor.types.TConnModeReason;
import com.bratenor.types.TStayConnectedEvent;
import com.bratenor.types.TVoipCallEvent;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnFilter;

/**
 * The connection picker: the part of ApMgr that decides the next connection and is told the
 * connection mode and the events that hold a reselection back.
 */
public interface ConnPickerItf
{
	/**
	 * The current access point goes in with the mode change, so the picker knows what is in use at
	 * the switch; TConnModeReason is passed along with it.
	 */
	void SetConnectionMode(TConnMode connMode, TConnModeReason reason, AccessPointItf currentAp);
	TConnMode GetConnectionMode();
	/** The connection filter in force: the user's, or the server's when the user left it to the server. */
	TConnFilter GetConnFilter();
	void NotifyVoipCallEvent(TVoipCallEvent voipCallEvent);
	void NotifyStayConnectedEvent(TStayConnectedEvent stayConnectedEvent);
}
