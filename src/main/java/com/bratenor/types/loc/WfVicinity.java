package com.bratenor.types.loc;

public class WfVicinity
{
	/**
	 * Keeps a copy of the center. Throws if the radius is negative.
	 */
	public static WfVicinity Create(WfCoordinates center, double radius)
	{
		WfVicinity result = new WfVicinity();
		result.SetCenter(center);
		result.SetRadius(radius);	// May throw.
		return result;
	}
	
	// See Create().
	private WfVicinity()
	{
	}
	
	public WfCoordinates GetCenter()
	{
		// Returns a fresh copy each call, so changing it does not affect this vicinity.
		return mCenter.Clone();
	}
	
	private void SetCenter(WfCoordinates center)
	{
		// Clone() re-runs the range check, so an out-of-range center makes Create() throw as well.
		mCenter = center.Clone();
	}
	
	public double GetRadius()
	{
		return mRadius;
	}
	
	private void SetRadius(double radius)
	{
		// Zero is accepted. NaN also passes, because the comparison is false.
		if (radius < 0)
			throw new IllegalArgumentException("WfVicinity: Negative radius");
		
		mRadius = radius;
	}

	
	private WfCoordinates mCenter;
	private double mRadius;
}
