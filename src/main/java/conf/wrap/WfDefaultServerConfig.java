/*
 * Reads the default server's host, path and port from a configuration key, passing a built-in
 * fallback for each field to WfConfigWrapper; Open and Close go straight to the key.
 */
package conf.wrap;

import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigKeyItf;

class WfDefaultServerConfig implements WfDefaultServerConfigItf {
	private static final String mModule = "WfDefaultServerConfig";

	public static WfDefaultServerConfig Create(WfConfigKeyItf key) { 
		return new WfDefaultServerConfig(key);
	}

	/**
	 * No null or open-state check is made here, so the key passed to Create must be non-null.
	 */
	@Override
	public void Open() throws WfException {
		mKey.Open();
	}

	@Override
	public void Close() {
		mKey.Close();
	}


	/**
	 * Reads the "host_v6" field, with the fixed client host as fallback, and logs the result only
	 * at log level 4 or higher.
	 */
	@Override
	public String GetHost() throws WfException {
		final String hostField = "host_v6";
		// Default
		final String defString = "clients.server.example";
		String name = WfConfigWrapper.GetSafeString(mKey, hostField, defString); 
		if (WfLog.mLevel>=4) WfLog.Debug(mModule, "GetHost:"+name);

		return name;
	}

	@Override
	public String GetPath() throws WfException {
		final String defString = "/remoting/HessianService";
		String name = WfConfigWrapper.GetSafeString(mKey, "path", defString); 
		return name;
	}

	@Override
	public int GetPort() throws WfException {
		final int defInt = 80;
		return WfConfigWrapper.GetSafeInt32(mKey, "port", defInt);
	}

	private WfConfigKeyItf mKey;
		
	private WfDefaultServerConfig(WfConfigKeyItf key) {
		mKey = key;
	}

}
