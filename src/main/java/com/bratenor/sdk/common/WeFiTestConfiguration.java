/*
 * Holds test settings, a EULA display flag (default false) and a log level (default 3), and
 * parcels them through WeFiParcelable's JSON string. It has no CREATOR, so it is rebuilt only
 * through readParcel with its implicit parameterless constructor.
 */
package com.bratenor.sdk.common;

import android.annotation.SuppressLint;

/**
 * Test configuration settings
 */
@SuppressLint("ParcelCreator")
public class WeFiTestConfiguration extends WeFiParcelable {

	private boolean m_displayEula = false;
	private int m_logLevel = 3;
	
	
	public boolean isDisplayEula() {
		return m_displayEula;
	}


	public void setDisplayEula(boolean m_displayEula) {
		this.m_displayEula = m_displayEula;
	}


	public int getLogLevel() {
		return m_logLevel;
	}


	public void setLogLevel(int m_logLevel) {
		this.m_logLevel = m_logLevel;
	}


	@Override
	public String toString() {
				
		// No separator between the two parts, so the result reads like
		// "displayEula=falselogLevel=3".
		return  "displayEula="+m_displayEula+
				"logLevel="+m_logLevel;
		
	}
	
	
	
	
}
