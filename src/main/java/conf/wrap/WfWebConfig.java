/*
 * Reads the web server host and port from a configuration key; Open and Close are passed straight
 * to the key without checks.
 */
package conf.wrap;

import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigKeyItf;

public class WfWebConfig implements WfWebConfigItf {
	private static final String sModule = "EnginePrefs";
	
	
	public static WfWebConfig Create(WfConfigKeyItf key) { 
		return new WfWebConfig(key);
	}

	@Override
	public void Open() throws WfException {
		mKey.Open();
	}

	@Override
	public void Close() {
		mKey.Close();
	}


	@Override
	public String GetHost() throws WfException {
		// There is no built-in host here; the null string from WfStringUtils is the fallback for
		// "host_v6".
		final String defString = WfStringUtils.NullString();
		String name = WfConfigWrapper.GetSafeString(mKey, "host_v6", defString); 

		// Logged under the tag "EnginePrefs" and only at log level 4 or higher.
		if (WfLog.mLevel>=4) WfLog.Debug(sModule, "WfWebConfig GetHost web:"+name);
		return name;
	}



	@Override
	public int GetPort() throws WfException {
		final int defInt = 80;
		return WfConfigWrapper.GetSafeInt32(mKey, "port", defInt);
	}

	private WfConfigKeyItf mKey;
		
	private WfWebConfig(WfConfigKeyItf key) {
		mKey = key;
	}

}
