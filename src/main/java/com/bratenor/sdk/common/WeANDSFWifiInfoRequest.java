/*
 * Names a WiFi network by SSID and raw BSSID bytes for a request, parceled through CREATOR. The
 * public getBSSIDAsString gives the BSSID as colon-separated, zero-padded lowercase hex.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WeANDSFWifiInfoRequest extends WeFiParcelable implements Parcelable {

	private String 					m_ssid;
	private byte []					m_bssid;

	public WeANDSFWifiInfoRequest(String ssid,byte []bssid )  {
		m_ssid = ssid;
		m_bssid = bssid;
	}

	public WeANDSFWifiInfoRequest(  )  {

	}


	private WeANDSFWifiInfoRequest( Parcel in )  {
		readFromParcel(in);
	}


	public String getSSID() {
		return m_ssid;
	}

	public byte[] getBSSID() {
		// Returns the stored array itself, so changes made by the caller affect this request.
		return m_bssid;
	}

	public String getBSSIDAsString() { return getBSSIDAsString(':', true); }

	/**
	 * Converts the BSSID byte array to HEX string.
	 *
	 * @param sep       the separator.
	 * @param padByZero whether to pad single-digit bytes with a leading zero.
	 * @return the result String.
	 */
	private String getBSSIDAsString(char sep, boolean padByZero) {
		// A null or empty BSSID gives "", which also keeps deleteCharAt below from running on an
		// empty builder.
		if ( null == m_bssid || m_bssid.length == 0 ) return  "";

		final int size = m_bssid.length;
		// Two hex digits plus one separator per byte fits the output without growing.
		final StringBuilder str = new StringBuilder(size * 3);

		for (int i = 0; i < size; i++) {
			// Masking turns a signed byte into 0–255, e.g. (byte)0xAA is -86 and becomes 170,
			// printed as "aa".
			int b = m_bssid[i] & 0xff;
			// Pads values below 16, so 0x05 prints as "05" instead of "5".
			if (padByZero && b < 0x10) {
				str.append('0');
			}
			str.append(Integer.toHexString(b));
			str.append(sep);
		}

		// remove last separator
		str.deleteCharAt(str.length() - 1);

		// Example: {0x00, 0x1A, 0xAA} gives "00:1a:aa".
		return str.toString();
	}


	public static final Creator<WeANDSFWifiInfoRequest> CREATOR = new Creator<WeANDSFWifiInfoRequest>() {
		@Override
		public WeANDSFWifiInfoRequest createFromParcel(Parcel in) {
			return new WeANDSFWifiInfoRequest(in);
		}

		@Override
		public WeANDSFWifiInfoRequest[] newArray(int size) {
			return new WeANDSFWifiInfoRequest[size];
		}
	};

}
