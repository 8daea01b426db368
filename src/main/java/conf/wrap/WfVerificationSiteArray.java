/*
 * Stores verification sites as items of a configuration array. Each item is a key holding a name
 * and a url, plus either a body string for a home site or a header name and value for a foreign
 * site. Adds write these keys, and SiteFromKey reads them back into WfVerificationSite objects,
 * choosing the kind by whether a body is present. Every operation except Open, Close, IsOpen and
 * Size throws WfException unless the array is open, and each item key is opened for one step and
 * closed in a finally block.
 */
package conf.wrap;

import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigArrayItf;
import conf.WfConfigKeyItf;

class WfVerificationSiteArray implements WfVerificationSiteArrayItf
{
	private WfConfigArrayItf  mConfigArray;
	
	/**
	 * Key names shared by the writers and by SiteFromKey, so a rename must keep both sides
	 * matching.
	 */
	private static final String mName			="name";
	private static final String mUrl			="url";
	private static final String mBody			="body";
	private static final String mHeaderName		="header_name";
	private static final String mHeaderValue	="header_value";
	
	public static WfVerificationSiteArray Create(WfConfigArrayItf configArray)
	{ return new WfVerificationSiteArray(configArray); }
	
	public void AddForeignSite
		 (int ins,final String   name,final String    url,
		  final String headerName,final String    headerValue) throws WfException
	{ 
		if (!mConfigArray.IsOpen())
			throw new WfException("Verification array is not open (Foreign Site)");
		DoAddForeignSite(name, url, headerName, headerValue);
	}
	public void AddHomeSite   
		 (int ins,final String   name,final String url,final byte[] body,int bodyLen) throws WfException
	{ 		
		if (!mConfigArray.IsOpen())
			throw new WfException("Verification array is not open (Home Site)");
		// each byte becomes one char
		StringBuilder builder=new StringBuilder("");
		// Only the first bodyLen bytes are copied, so bodyLen must not exceed body.length; a
		// negative byte such as (byte)0xE9 becomes char 0xFFE9, and SiteFromKey restores it to
		// 0xE9 from the low eight bits.
		for (int inx=0;inx<bodyLen;inx++)
			builder.append((char)body[inx]);
		String bodystr=builder.toString();
		DoAddHomeSite(name, url, bodystr); 
	}
	public void Close() 
	{ mConfigArray.Close(); }
	/**
	 * Any exception from GetItem, Open or SiteFromKey propagates unwrapped, but the key is still
	 * closed.
	 */
	public WfVerificationSiteItf GetSite(int ins) throws WfException
	{ 		
		if (!mConfigArray.IsOpen())
			throw new WfException("Verification array is not open (GetSite)");
		WfConfigKeyItf pk=null;
		try {
			pk = mConfigArray.GetItem(ins);
			pk.Open();
			return SiteFromKey(pk);
		} finally {		
			if (pk!=null)
				pk.Close();
		}
	}
	public int Size()
	{ return mConfigArray.Size(); }
	public boolean IsOpen() 
	{ return mConfigArray.IsOpen(); }
	public void Open() throws WfException 
	{ mConfigArray.Open(); }
	public void RemoveAll() throws WfException
	{ 		
		if (!mConfigArray.IsOpen())
			throw new WfException("Verification array is not open (RemoveAll)");
		mConfigArray.RemoveAll(); 
	}
	public void RemoveSite(int inx) throws WfException
	{ 		
		if (!mConfigArray.IsOpen())
			throw new WfException("Verification array is not open (RemoveSite)");
		mConfigArray.RemoveItem(inx); 
	}

	
	  // Implementation 
	private WfVerificationSiteArray(WfConfigArrayItf configArray)
	{ mConfigArray=configArray; }

	private static WfVerificationSiteItf SiteFromKey(WfConfigKeyItf pk) throws WfException
	{
		WfVerificationSiteItf is=null;
		String name=pk.GetString(mName);
		String url=pk.GetString(mUrl);
		String body=pk.GetString(mBody);
		String headerName=pk.GetString(mHeaderName);
		String headerValue=pk.GetString(mHeaderValue);
		VerifyNotEmpty(name, "Ver site has no name");
		VerifyNotEmpty(url, "Ver site has no url");
		// A null body marks a foreign site; a body that is present but empty takes the home branch
		// and is rejected there.
		if (body==null)
		{ // foreign site
			VerifyNotEmpty(headerName, "Ver site has no body and no header name");
			VerifyNotEmpty(headerName, "Ver site has no body and no header value");
			is=WfVerificationSite.CreateForeign(name, url, headerName, headerValue); 
		}
		else
		{ // home site
			VerifyNotEmpty(body, "Ver site has and empty body");
			int len=body.length();
			// Casting each char back to byte keeps its low eight bits, which undoes the widening
			// done in AddHomeSite.
			byte[] bits=new byte[len];
			for (int inx=0;inx<len;inx++)
				bits[inx]=(byte)body.charAt(inx);
			is=WfVerificationSite.CreateHome(name, url, bits, len); 
		}
		return is;
	}
	/**
	 * Treats null and the empty string alike.
	 */
	private static void VerifyNotEmpty(final String test,final String err) throws WfException
	{
		if (test==null || test.length()==0)
			throw new WfException(err);
	}

	/**
	 * Writes no body key, which is what makes SiteFromKey read the item back as a foreign site.
	 */
	private void DoAddForeignSite(final String name,final String url,
			                      final String headerName,final String headerValue) throws WfException
	{
		WfConfigKeyItf pk=null;
		try {
			pk=mConfigArray.AddItem();
			pk.Open();
			pk.SetString(mName, name);
			pk.SetString(mUrl, url);
			pk.SetString(mHeaderName, headerName);
			pk.SetString(mHeaderValue, headerValue);
		} catch (WfException e) {
			throw new WfException("Failed to add Foreign Site: " + e.toString());
		} finally {
			if (pk!=null)
				pk.Close();			
		}
	}

	/**
	 * Writes no header keys; the body alone marks the item as a home site.
	 */
	private void DoAddHomeSite(final String name,final String url,final String body) throws WfException
	{
		WfConfigKeyItf pk=null;
		try {
			pk=mConfigArray.AddItem();
			pk.Open();			
			pk.SetString(mName, name);
			pk.SetString(mUrl, url);
			pk.SetString(mBody, body);
		} catch (WfException e) {
			throw new WfException("Failed to add Foreign Site: " + e.toString());
		} finally {
			if (pk!=null)
				pk.Close();			
		}
	}
}
