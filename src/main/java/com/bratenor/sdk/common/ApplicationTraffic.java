/*
 * Attaches a package name to a traffic measurement; the counts come through the TrafficMeasurement
 * constructor.
 */
package com.bratenor.sdk.common;

/**
 * Traffic measured for one application, named by its package (made unique when several uids share
 * a package).
 */
public class ApplicationTraffic extends TrafficMeasurement
{
	private String m_package;

	public ApplicationTraffic(String packageName, TrafficMeasurement traffic)
	{
		super(traffic);
		m_package = packageName;
	}

	/**
	 * A copy of other.
	 */
	public ApplicationTraffic(ApplicationTraffic other)
	{
		// Passes other as the measurement, so both its counts and its package carry over.
		this(other.m_package, other);
	}

	public String getPackage()
	{
		return m_package;
	}

	@Override
	public String toString()
	{
		// With package "pkg" the text is "pkg:" followed by the parent's text.
		return m_package + ":" + super.toString();
	}
}
