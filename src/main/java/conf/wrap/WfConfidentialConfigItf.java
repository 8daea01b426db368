/*
 * Contract for opening a confidential configuration store, writing the cnc number and server
 * registration key, and closing it.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

public interface WfConfidentialConfigItf extends WfUnknownItf {
	void Open() throws WfException;
	void Close();
	
	void SetCnc(long val) throws WfException;
	void SetServerRegisterKey(final String val) throws WfException;
}
