package uxt;

import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfUxtHttpUrlBuilderItf extends WfUnknownItf
{
	//-------------------------------------------------------------------------------
	/**
	 * Build total HTTP URL from the specified host
	 * 
	 * @param httpPath
	 * @param hostName
	 * @param port
	 */
	//-------------------------------------------------------------------------------	
	String ReplaceHostAndBuildUrlBySecurity (final String httpPath, final String hostName, int port);
}
