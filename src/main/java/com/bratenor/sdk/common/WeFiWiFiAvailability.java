/*
 * Holds two things: the most important WiFi availability and a recommended access point. Both can
 * be set, read, copied into another instance and carried across a Parcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeFiWiFiAvailability extends WeFiParcelable {
	public static final Parcelable.Creator<WeFiWiFiAvailability> CREATOR = new Parcelable.Creator<WeFiWiFiAvailability>() {
	public WeFiWiFiAvailability createFromParcel(Parcel in) {
		return new WeFiWiFiAvailability(in);
	}
	public WeFiWiFiAvailability[] newArray(int size) {
		return new WeFiWiFiAvailability[size];
		}
	};

	/**
	 * Both fields stay null until set. toString prints a null availability as "null" and leaves
	 * out the access point when it is null.
	 */
	private WeFiWiFiAvailabilities m_mostImportant;
	private WeFiAPInfo m_recAccessPnt;

	/**
	 * Used only by CREATOR. Field restoration is left to the inherited readFromParcel.
	 */
	private WeFiWiFiAvailability(Parcel in) {
		readFromParcel(in);
	}
	public WeFiWiFiAvailability() {	}


	public void setMostImportant(WeFiWiFiAvailabilities newMostImport) {
		m_mostImportant = newMostImport;
	}

	public void setRecAccessPnt(WeFiAPInfo newRecAccess) {
		m_recAccessPnt = newRecAccess;
	}

	public WeFiWiFiAvailabilities MostImportant() {
		return m_mostImportant;
	}

	public WeFiAPInfo RecommendedAccessPoint() {
		return m_recAccessPnt;
	}

	public String toString() {	
		StringBuilder sb = new StringBuilder();
		sb.append("MostImportant=").append(m_mostImportant);
		if (m_recAccessPnt != null) {
			sb.append(",mostAvailableAP=").append(m_recAccessPnt.getSSID());
		}
		return sb.toString();
	}

	/**
	 * Copies both field references into target. The WeFiAPInfo object is shared, not duplicated. A
	 * null target is ignored.
	 */
	public void shallowCloneInto(WeFiWiFiAvailability target) {

		if (target != null) {
			target.setMostImportant(this.MostImportant());
			target.setRecAccessPnt(this.RecommendedAccessPoint());
		}
	}

}
