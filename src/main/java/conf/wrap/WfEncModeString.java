/*
 * Pairs a TEncMode value with the configuration string it corresponds to; built only through
 * Create and read back through the two getters.
 */
package conf.wrap;

import com.bratenor.types.hes.TEncMode;

public class WfEncModeString {
	public static WfEncModeString Create(TEncMode encMode, final String configValue) { 
		return new WfEncModeString(encMode, configValue);
	}
	
	public TEncMode GetEncMode() {
		return mEncMode;
	}
	
	public String GetConfigValue() {
		return mConfigValue;
	}	
	
	private TEncMode mEncMode;
	private String mConfigValue;
	
	private WfEncModeString(TEncMode encMode, final String configValue) {
		mEncMode = encMode;
		mConfigValue = configValue;
	}	
}
