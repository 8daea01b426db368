/*
 * Static, stateless helpers where message objects meet engine objects: arrays become lists and
 * back, a null-tolerant element count, and Bssid and Ssid values copied to byte arrays of their
 * Length().
 */
package wefi.cl;

import com.bratenor.types.Bssid;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conversions between engine types and the values of the Hessian messages: arrays on the wire and
 * lists in the code, BSSIDs and SSIDs as byte arrays. A null always converts to null.
 */
public class WeFiHesConv {

	public static <T> ArrayList<T> ToList(T[] arr) {
		if (arr == null)
			return null;
		// Copying into a new ArrayList lets callers add or remove elements, which the fixed-size
		// Arrays.asList view would reject, without touching arr.
		return new ArrayList<T>(Arrays.asList(arr));
	}

	/**
	 * Fills arr, sized by the caller, from lst and returns it.
	 */
	public static <T> T[] FromList(List<T> lst, T[] arr) {
		if (lst == null)
			return null;
		// toArray returns a new array when arr is shorter than lst, and when arr is longer it sets
		// the slot after the last element to null.
		return lst.toArray(arr);
	}

	public static <T> int Size(T[] arr) {
		// A null array counts as 0, the same as an empty one.
		return arr == null ? 0 : arr.length;
	}

	public static byte[] HessianValue(Bssid bssid) {
		if (bssid == null)
			return null;
		// Arrays.copyOf yields a new array exactly Length() long: bytes of Value() beyond it are
		// cut off and any shortfall is padded with zeros.
		return Arrays.copyOf(bssid.Value(), bssid.Length());
	}

	public static byte[] HessianValue(Ssid ssid) {
		if (ssid == null)
			return null;
		return Arrays.copyOf(ssid.Value(), ssid.Length());
	}

	public static Bssid HessianToBssid(byte[] value) {
		if (value == null)
			return null;
		return Bssid.fromByteArray(value, value.length);
	}
}
