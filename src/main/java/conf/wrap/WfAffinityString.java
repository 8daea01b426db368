/*
 * Pairs a TAffinity value with its configuration string; Create is the only way to build one, and
 * neither part can be changed afterwards.
 */
package conf.wrap;

import com.bratenor.types.TAffinity;

public class WfAffinityString {
	public static WfAffinityString Create(TAffinity affinity, final String configValue) { 
		return new WfAffinityString(affinity, configValue);
	}
	
	public TAffinity GetAffinity() {
		return mAffinity;
	}
	
	public String GetConfigValue() {
		return mConfigValue;
	}	
	
	private TAffinity mAffinity;
	private String mConfigValue;
	
	private WfAffinityString(TAffinity affinity, final String configValue) {
		mAffinity = affinity;
		mConfigValue = configValue;
	}	
}
