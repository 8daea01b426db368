/*
 * Declares what the internet test reads from one verification site: the URL to request and the
 * response that proves internet. IsHomeSite selects which check applies.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * A site the internet test asks: a home site answers an expected body, a foreign site an expected
 * header.
 */
public interface WfVerificationSiteItf extends WfUnknownItf {
	String GetName();
	String GetUrl();
	byte[] GetExpectedBody();
	int GetExpectedBodyLength();
	String GetExpectedHeaderName();
	String GetExpectedHeaderValue();
	boolean IsHomeSite();
}
