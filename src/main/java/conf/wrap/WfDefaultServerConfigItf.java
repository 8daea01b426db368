/*
 * View of the server's host, path and port; open it before the getters and close it afterwards.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * The default server of the Hessian conversation ("/wefi/general/default_server").
 */
public interface WfDefaultServerConfigItf extends WfUnknownItf {
	void Open() throws WfException;
	void Close();

	String GetHost() throws WfException;
	String GetPath() throws WfException;
	int GetPort() throws WfException;
}
