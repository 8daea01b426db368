/*
 * Describes a verification site in one of two forms: a home site carries an expected body, and a
 * foreign site an expected header name and value. The constructor leaves both parts empty, each
 * factory fills only its own, and IsHomeSite tells them apart by body length.
 */
package conf.wrap;

public class WfVerificationSite implements WfVerificationSiteItf {
	/**
	 * Copies the first bodyLenght bytes into a new array, so expectedBody must hold at least that
	 * many; a length of 0 yields a site that IsHomeSite reports as foreign.
	 */
	public static WfVerificationSite CreateHome(final String name, final String url, 
			final byte[] expectedBody, int bodyLenght) {
		WfVerificationSite site = new WfVerificationSite(name, url);
		site.mBody = new byte[bodyLenght];
		for(int i = 0; i < bodyLenght; ++i)
			site.mBody[i] = expectedBody[i];
		site.mBodyLength = bodyLenght;
		return site;
	}
	
	public static WfVerificationSite CreateForeign(final String name, final String url, 
			final String headerName, final String headerValue) {
		WfVerificationSite site = new WfVerificationSite(name, url);
		site.mHeaderName = headerName;
		site.mHeaderValue = headerValue;
		return site;
	}	
	
	
	@Override
	public final String GetName() {
		return mName;
	}
	
	@Override
	public final String GetUrl() {
		return mUrl;
	}
	
	/**
	 * Returns the internal array, not a copy; null for foreign sites.
	 */
	@Override
	public final byte[] GetExpectedBody() {
		return mBody;
	}
	
	@Override
	public int GetExpectedBodyLength() {
		return mBodyLength;
	}	
	
	@Override
	public final String GetExpectedHeaderName() {
		return mHeaderName;
	}	
	
	@Override
	public final String GetExpectedHeaderValue() {
		return mHeaderValue;
	}		
	
	@Override
	public boolean IsHomeSite() {
		return mBodyLength > 0;
	}
	
	
	private WfVerificationSite(final String name, final String url) {
		mName = name;
		mUrl = url;
		mBody = null;
		mBodyLength = 0;
		mHeaderName = null; 
		mHeaderValue = null;
	}

	private String mName;
	private String mUrl;
	private byte[] mBody;
	private int mBodyLength;
	private String mHeaderName; 
	private String mHeaderValue;

}
