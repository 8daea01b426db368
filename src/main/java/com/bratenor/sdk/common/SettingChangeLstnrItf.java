package com.bratenor.sdk.common;

/**
 * Told about every change of an engine setting.
 */
public interface SettingChangeLstnrItf
{
	/**
	 * @param property the property that changed (ALL_SETTINGS when all of them were reloaded)
	 * @param data     the settings, holding the new value of property
	 */
	void onSettingsChanged(SettingsProperties property, WeFiSettingsData data);
}
