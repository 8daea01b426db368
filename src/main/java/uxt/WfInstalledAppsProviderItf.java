/*
 * Reports per-list save success flags and supplies both installed-app lists.
 */
package uxt;

import com.bratenor.util.lang.lang.WfUnknownItf;

@Deprecated
public interface WfInstalledAppsProviderItf extends WfUnknownItf
{
	void OnInstalledAppsSaved(boolean appsSucceeded, boolean systemAppsSucceeded);
	
	WfInstalledAppsHolder GetInstalledApplications();
}
