/*
 * Holds an access point's OPN settings as plain mutable fields with getters, setters and a
 * toString for logs; nothing is checked or derived.
 */
package com.bratenor.sdk.common;

/**
 * The OPN (operator partner network) details of an access point: the realm whose credentials log
 * in to it, its display name, the WPA enterprise method, and whether it needs the user to accept
 * terms, connects automatically and logs in to WISPr automatically.
 */
public class WeFiOpnInfo
{
	/**
	 * With the implicit no-argument constructor, the strings and the auth type start null and the
	 * three flags start false until set.
	 */
	private String           m_realmId;
	private String           m_displayName;
	private WeFiWpaAuthType  m_wpaAuthType;
	private boolean          m_isAcceptTerms;
	private boolean          m_isAutoConnect;
	private boolean          m_isWisprAutoLogin;

	public String getRealmId()
	{
		return m_realmId;
	}

	public void setRealmId(String realmId)
	{
		m_realmId = realmId;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public void setDisplayName(String displayName)
	{
		m_displayName = displayName;
	}

	public WeFiWpaAuthType getWpaAuthType()
	{
		return m_wpaAuthType;
	}

	public void setWpaAuthType(WeFiWpaAuthType wpaAuthType)
	{
		m_wpaAuthType = wpaAuthType;
	}

	/**
	 * The boolean getters use the getIs prefix rather than is, matching the setIs setters, which
	 * matters to code that looks them up by name.
	 */
	public boolean getIsAcceptTerms()
	{
		return m_isAcceptTerms;
	}

	public void setIsAcceptTerms(boolean isAcceptTerms)
	{
		m_isAcceptTerms = isAcceptTerms;
	}

	public boolean getIsAutoConnect()
	{
		return m_isAutoConnect;
	}

	public void setIsAutoConnect(boolean isAutoConnect)
	{
		m_isAutoConnect = isAutoConnect;
	}

	public boolean getIsWisprAutoLogin()
	{
		return m_isWisprAutoLogin;
	}

	public void setIsWisprAutoLogin(boolean isWisprAutoLogin)
	{
		m_isWisprAutoLogin = isWisprAutoLogin;
	}

	@Override
	public String toString()
	{
		// Prints every field, so an unset realm, name or auth type shows as the text null.
		return "{realm=" + m_realmId + ",name=" + m_displayName + ",auth=" + m_wpaAuthType + ",terms=" + m_isAcceptTerms + ",auto="
				+ m_isAutoConnect + ",wisprAuto=" + m_isWisprAutoLogin + "}";
	}
}
