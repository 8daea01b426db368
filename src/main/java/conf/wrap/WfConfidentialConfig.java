/*
 * Wraps a configuration key to write two confidential settings: the 64-bit "cnc" value and the
 * "server_register_key" string.
 */
package conf.wrap;

import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigKeyItf;

class WfConfidentialConfig implements WfConfidentialConfigItf {
	public static WfConfidentialConfig Create(WfConfigKeyItf key) { 
		return new WfConfidentialConfig(key);
	}
	
	/**
	 * Acts only when a key exists and is not yet open, so repeated Open calls do nothing more; the
	 * setters assume the key is non-null.
	 */
	@Override
	public void Open() throws WfException {
		if(mKey != null) {
			if(!mKey.IsOpen())
				mKey.Open();
		}
	}

	@Override
	public void Close() {
		if(mKey != null) {
			if(mKey.IsOpen())
				mKey.Close();
		}
	}
	
	@Override
	public void SetCnc(long val) throws WfException {
		mKey.SetInt64("cnc", val);
	}

	@Override
	public void SetServerRegisterKey(final String val) throws WfException {
		mKey.SetString("server_register_key", val);
	}	
	
	private WfConfigKeyItf mKey;
		
	private WfConfidentialConfig(WfConfigKeyItf key) {
		mKey = key;
	}
}
