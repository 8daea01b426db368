/*
 * Rewrites host or URL strings into http or https URLs. EditUrlBySecurity and the
 * ReplaceHostAndBuildUrlBySecurity overloads lead to a private worker, which strips any scheme
 * prefix. When SSL is chosen, the worker swaps the host through a static lookup map and then hands
 * off to BuildUrlBySecurity, which appends the scheme, host, any non-default port and the path.
 * Overloads that take no SSL flag read it from the WfConfig defaults on every call. The host map
 * is shared static state, built on the first SSL lookup and reused afterwards.
 */
package com.bratenor.core.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.lang.WfStringUtils;

import conf.WfConfig;

import java.util.Map;

public class WfHttpUtils {

    private static final String HTTP_HTTPS_SEPARATOR = "://";
    /**
     * Holds 3, the number of characters skipped past the separator when a scheme is removed.
     */
    private static final int HTTP_HTTPS_SEPARATOR_LENGTH = HTTP_HTTPS_SEPARATOR.length();
    // **************************************************** API methods

	public static String EditUrlBySecurity(final String originHost)
	{	
		// The SSL flag is read from the config at each call, so a config change affects the next
		// call.
		return EditUrlBySecurity(originHost,WfConfig.GetInstance().GetDefaults().IsSslProtocol());
	} // EditUrlBySecurity

	public static String EditUrlBySecurity(final String originHost,boolean withSslProtocol)
	{
		// A null input returns null, not the empty value the builders return.
		String workingUrl = null;
		
		if(null==originHost){
			return workingUrl;
		}
		
		String parsedPort = WfStringUtils.NullString();
		String path = WfStringUtils.NullString();
		
		String tmpHost = originHost;
		if(withSslProtocol){
			
			int preIndex = tmpHost.indexOf(HTTP_HTTPS_SEPARATOR);	
			if(WfLog.mLevel>= 4)
				WfLog.Debug("HttpUtils", "EditUrlBySecurity: origin=" + tmpHost + ", preIndex=" + preIndex );
			if(preIndex>-1){
				int shift = preIndex + HTTP_HTTPS_SEPARATOR_LENGTH;
				tmpHost = tmpHost.substring(shift);	
			}
			
			int pathIndex = tmpHost.indexOf("/");
			if(WfLog.mLevel>= 1)
				WfLog.Debug("HttpUtils", "EditUrlBySecurity: origin=" + tmpHost + ", pathIndex=" + pathIndex );
			if(pathIndex>-1){
				// The path drops its leading slash here; BuildUrlBySecurity puts one back.
				path = tmpHost.substring(pathIndex + 1);
				tmpHost = tmpHost.substring(0, pathIndex);
			}
			
			int portIndex = tmpHost.indexOf(":");
			if(WfLog.mLevel>= 1)
				WfLog.Debug("HttpUtils", "EditUrlBySecurity: origin=" + tmpHost + ", portIndex=" + portIndex );
			if(portIndex>-1){
				parsedPort = tmpHost.substring(portIndex+1);
				tmpHost = tmpHost.substring(0, portIndex);
			}
			
			workingUrl = ReplaceHostAndBuildUrlBySecurity(  tmpHost, path, withSslProtocol);
		}
		else{
			workingUrl = addHttpIfNeeded( stripHttpHttps( originHost ) );
		}
		if(WfLog.mLevel>= 1)
			WfLog.Debug("HttpUtils", "EditUrlBySecurity: originUrl=" + originHost + ", modifiedUrl=" + workingUrl  + " (path=" + path + ", port=" + parsedPort + ")" );

		// TODO: handle port in case it was detected
		return workingUrl;
	}

	private static String addHttpIfNeeded(String inHost) {
		// The prefix check ignores case. inHost must be non-null, or toLowerCase throws.
		return inHost.toLowerCase().startsWith("http://") == true ? inHost : "http://" + inHost;
	}

	public static String replaceHttpsWithHttpIfNeeded(String inHost){
		return inHost.toLowerCase().startsWith("http://") == true ? inHost : "http://" + stripHttpHttps( inHost );
	}
    
    public static String ReplaceHostAndBuildUrlBySecurity(final String originHost)
    {
    	return ReplaceHostAndBuildUrlBySecurity(originHost, null);
    }
    
    // *********** also support for path
    public static String ReplaceHostAndBuildUrlBySecurity(final String originHost,final String path)
    {
    	return ReplaceHostAndBuildUrlBySecurity(originHost,path,WfConfig.GetInstance().GetDefaults().IsSslProtocol());
    }
    
    // *********** also explicit SSL flag
    public static String ReplaceHostAndBuildUrlBySecurity(	final String originHost
														  	,final String path
														  	,boolean withSslProtocol)
    {
    	// Port -1 falls outside 1..65535, so no port is written.
    	return ReplaceHostAndBuildUrlBySecurity(originHost, path, -1, withSslProtocol);
    }
    
    // *********** also support for default ports
    public static String ReplaceHostAndBuildUrlBySecurity(	final String  originHost
    														, final String  path
                                                            , int           _noSslPort )
    {
        // With SSL the port is 443, which BuildUrlBySecurity treats as the default and leaves out.
        return ReplaceHostAndBuildUrlBySecurity(originHost, path, _noSslPort, 443);
    }
    
    // *********** also support for default ports,different for SSL
    public static String ReplaceHostAndBuildUrlBySecurity(	final String originHost
														  	,final String path
														  	,int _noSslPort
														  	,int _sslPort)
    {
    	boolean withSslProtocol =  WfConfig.GetInstance().GetDefaults().IsSslProtocol();
    	// The same config flag chooses both the port and the scheme, so they always agree.
    	int port = withSslProtocol ? _sslPort : _noSslPort;
    	
    	return ReplaceHostAndBuildUrlBySecurity(originHost, path, port, withSslProtocol);
    }
    
    // *********** Private implementation
    private static String ReplaceHostAndBuildUrlBySecurity(	 final String  originHost 
															,final String  path
        													,int _port
                                                            ,boolean _withSslProtocol)
    {
        // The lookup key is the whole string after the scheme, so an input that still carries a
        // path or port matches no map entry.
        String newHost = stripHttpHttps( originHost );
        
        if(_withSslProtocol){
            
            // The map is created on the first SSL lookup and kept for every later call.
            if(sHostsMap==null){
                InitializeMap();
            }
            
            String ret = sHostsMap.get(newHost);
            if(ret!=null){
            	if(WfLog.mLevel>= 1)
            		WfLog.Debug("HttpUtils", "sHostsMap result: key=" + originHost + ", val=" + ret );
                newHost = ret;
            }
        }
        
        // Without SSL the host is passed on unchanged, even if it is a map key.
        return BuildUrlBySecurity(newHost, path, _port, _withSslProtocol);
    }

    public static String BuildUrlBySecurity(final String host,final String path)
    {
        // -1 means no port is appended.
        return BuildUrlBySecurity(host, path, -1);
    }

    public static String BuildUrlBySecurity(	final String host,
    				 							final String path,
    				 							int port)
	{
		return BuildUrlBySecurity(host, path, port,
				WfConfig.GetInstance().GetDefaults().IsSslProtocol());
	}

	private static String BuildUrlBySecurity(String host, final String path, int port, boolean _withSslProtocol) {
		String url = WfStringUtils.NullString();

		if(null!=host)
		{
			StringBuilder builder = new StringBuilder("");
			
			// Stripping again lets public callers pass a host that still has a scheme.
			host = stripHttpHttps( host );

			builder.append("http");
			if(_withSslProtocol)
			{
				builder.append('s');
			}
			builder.append("://");

			builder.append(host);

			// Valid port that isn't the protocol's default
			boolean hasPort = port>0 && port<=65535;
			if(hasPort)
			{
			   hasPort =  !(_withSslProtocol ?  port==443 :  port==80);
			}

			if(hasPort)
			{
				builder.append(':');
				builder.append(port);
			}

			if(path != null && path.length()>0)
			{
				// A path "a/b" is appended as "/a/b", while "/a" is kept as it is.
				if(path.charAt(0) != '/'){
					builder.append('/');
				}
				builder.append(path);
			}

			// A null host skips the builder and returns the WfStringUtils.NullString() value.
			url = builder.toString();
		}
		
		if(WfLog.mLevel>= 4)
			WfLog.Debug("HttpUtils", "BuildUrlBySecurity: url=" + url + " (host=" + host + ", path=" + path + ", port=" + port + ", isSsl=" + _withSslProtocol + ")" );

		return url;
	}



    public static String stripHttpHttps(@NonNull final String host) {
        String strippedHost = host;
        // TextUtils.isEmpty is also true for null, so null and empty inputs are returned as they
        // are.
        if (!TextUtils.isEmpty( strippedHost )) {

            int preIndex = strippedHost.indexOf( HTTP_HTTPS_SEPARATOR );
            if (preIndex > -1) {
                int shift = preIndex + HTTP_HTTPS_SEPARATOR_LENGTH;
                strippedHost = strippedHost.substring( shift );
            }

        }
        return strippedHost;
    }
    // **************************************************** Private methods

    private static Map<String,String> sHostsMap;

    private static void InitializeMap(){
    	// Keys are bare host strings without a scheme, path or port. Several keys share the same
    	// replacement.
    	sHostsMap = BaseUtilExt.createMap();
        
        addToHostsMap( "cdn-download.poc.corp.example","cdn-a.cdnhost.example" );
        addToHostsMap( "cdn-test.corp.example","cdn-b.cdnhost.example" );
        addToHostsMap( "sp-cdn-download.poc.corp.example","sp-cdn-download-poc.corp.example" );
        addToHostsMap( "cdn-test.poc.corp.example","cdn-a.cdnhost.example" );
        addToHostsMap( "203.0.113.143","clients-qa10.corp.example" );
        addToHostsMap( "203.0.113.159","qa-gw01.corp.example" );
        addToHostsMap( "clients.customer.corp.example","prod-clients.corp.example" );
        addToHostsMap( "ccdl.corp.example","download-c.cdnhost.example" );
        addToHostsMap( "www-beta-dc.qa.corp.example","beta-lv-findwifi.corp.example" );
        addToHostsMap( "www-beta.qa.corp.example","beta-srv.corp.example" );
        addToHostsMap( "client.cloud-beta.corp.example","beta-srv.corp.example" );
        addToHostsMap( "beta.qa.corp.example","beta-srv.corp.example" );
        addToHostsMap( "beta-dc.qa.corp.example","beta-lv-qa.corp.example" );
        addToHostsMap( "beta-lv.qa.corp.example","beta-lv-qa.corp.example" );
    }

    private static void addToHostsMap(@NonNull final String hostOldValue,@NonNull final String hostReplacementValue){
    	// Map.put replaces the value of a key that was already added, so the last entry for a
    	// repeated key wins.
    	sHostsMap.put ( hostOldValue, hostReplacementValue );
    }

} // WfHttpUtils
