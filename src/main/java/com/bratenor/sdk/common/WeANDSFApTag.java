/*
 * Plain mutable bean pairing an SSID with an affinity and a category. Nothing is validated, so
 * each field stays null until its setter is called.
 */
package com.bratenor.sdk.common;

/**
 * How the connected access point is tagged: its SSID with the affinity and category the user or
 * the engine gave it.
 */
public class WeANDSFApTag
{
	private String              m_ssid;
	private WeFiApAffinity      m_affinity;
	private WeANDSFApCategories m_category;

	public String getSsid()
	{
		return m_ssid;
	}

	public void setSsid(String ssid)
	{
		m_ssid = ssid;
	}

	public WeFiApAffinity getAffinity()
	{
		return m_affinity;
	}

	public void setAffinity(WeFiApAffinity affinity)
	{
		m_affinity = affinity;
	}

	public WeANDSFApCategories getCategory()
	{
		return m_category;
	}

	public void setCategory(WeANDSFApCategories category)
	{
		m_category = category;
	}

	@Override
	public String toString()
	{
		// The affinity prints as its constant name, such as APA_PUBLIC, because WeFiApAffinity
		// does not override toString.
		return "{ssid=" + m_ssid + ",aff=" + m_affinity + ",cat=" + m_category + "}";
	}
}
