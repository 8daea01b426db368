package dtct;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WifiMask
{
	private static final String MASK_KEY = "wifi_mask_key";
	private static final String WIFI_SKIPPED_INTENT = "com.bratenor.wifi.skip";

	/**
	 * Save current wifi mask
	 *
	 * @param context Any {@link Context} instance.
	 * @param value   Mask value under special key.
	 */
	public static void saveWifiMaskToSkip(final Context context, final String value)
	{
		// Uses the app's default preferences file, shared with any other code reading MASK_KEY.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString(MASK_KEY, value);
		// apply() updates the in-memory value at once and writes to disk asynchronously, so a
		// following get sees the new mask.
		editor.apply();
	}

	/**
	 * Get last saved wifi mask
	 *
	 * @param context Any {@link Context} instance.
	 * @return Wifi mask or an empty string if there is no mask.
	 */
	public static String getWifiMaskToSkip(final Context context)
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(MASK_KEY, "");
	}

	/**
	 * Send the wifi-skip broadcast message.
	 *
	 * @param context Any {@link Context} instance.
	 */
	public static void catchWifiToSkip(Context context)
	{
		final Intent i = new Intent(WIFI_SKIPPED_INTENT);
		i.setAction(WIFI_SKIPPED_INTENT);
		// No receiver permission is passed, so any receiver registered for this action gets the
		// broadcast.
		context.sendBroadcast(i);
	}
}
