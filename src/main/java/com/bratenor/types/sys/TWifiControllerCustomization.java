/*
 * Lists the Wi-Fi controller customizations, each tied to a fixed integer id; FromIntToEnum scans
 * the values for that id and throws WfException for any other, such as 2.
 */
package com.bratenor.types.sys;

import com.bratenor.util.lang.xcpt.WfException;

public enum TWifiControllerCustomization {
	
	WCC_NONE	(0),
	WCC_AIS		(1)
	;	
	
	private int mId;	
	public static TWifiControllerCustomization FromIntToEnum(int x)
			throws WfException {
		for (TWifiControllerCustomization v : values())
			if (v.mId == x)
				return v;
		throw new WfException("Illegal TWifiControllerCustomization: " + x);
	}	
	public int FromEnumToInt() {
		return mId;
	}	
	
	TWifiControllerCustomization(int id) {
		this.mId = id;
	}	
}
