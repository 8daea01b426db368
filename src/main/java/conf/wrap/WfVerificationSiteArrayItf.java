package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * A list of verification sites kept in configuration, each either a home site with an expected
 * body or a foreign site with a request header.
 */
public interface WfVerificationSiteArrayItf extends WfUnknownItf
{
	/** Add a Foreign verification site.
	 * @param ins  The index of the inserted item.
	 * @param name The descriptive name of the verification Web Server.
	 * @param url  The URL of the site.
	 * @param headerName  The name of the HTTP header to add to the request.
	 * @param headerValue The value of the HTTP header to add to the request.
	 * @throws WfException if something goes wrong.
	 */
	void AddForeignSite
	 (int ins,final String   name,final String url,
	  final String headerName,final String    headerValue) throws WfException;
	 	
	/** Add a Home verification site.
	 * @param ins  The index of the inserted item.
	 * @param name The descriptive name of the verification Web Server.
	 * @param url  The URL of the site.
	 * @param body  The expected body of the response.
	 * @throws WfException if something goes wrong.
	 */
	void AddHomeSite
		(int ins, final String name,final String url,final byte[]	body,int bodyLen) throws WfException;
	
	/**
	 * Open must come before adding, getting or removing sites; in the shown implementation those
	 * throw WfException while the array is closed.
	 */
	void Close();

	/** Access a verification site.
	 * @param inx  The index to access.
	 * @return The requested site. 
	 * @throws WfException if something goes wrong.
	 */
	WfVerificationSiteItf GetSite(int inx) throws WfException;
	
	/** return the number of elements in the array.
	 * @return The array's number of elements.
	 */
	int Size();
	
	boolean IsOpen();
	void Open() throws WfException;
	void RemoveAll() throws WfException;
	void RemoveSite(int inx) throws WfException;
}
