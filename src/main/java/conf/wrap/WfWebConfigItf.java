/*
 * Declares access to the find-wifi web server's address: open, read the host and port, then close.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * The find-wifi web server ("/wefi/general/findwifi").
 */
public interface WfWebConfigItf extends WfUnknownItf {
	void Open() throws WfException;
	void Close();

	String GetHost() throws WfException;
	int GetPort() throws WfException;
}
