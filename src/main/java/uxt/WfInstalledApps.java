/*
 * Holds a caller-supplied list of installed-app strings, stored by reference.
 */
package uxt;

import java.util.ArrayList;

public class WfInstalledApps 
{
	public static WfInstalledApps Create ()
	{
		return new WfInstalledApps ();
	}
	
	private WfInstalledApps () {
		
	}
	
	public void SetInstalledAppList(ArrayList<String> installedAppsHashList) {
		mInstalledAppsStrList = installedAppsHashList;
	}
	
	public ArrayList<String> GetInstalledAppList() {
		return mInstalledAppsStrList;
	}
	
	/**
	 * Returns 0 before any list is set, or after null is set.
	 */
	public int Size(){
		if(mInstalledAppsStrList == null)
			return 0;
		return mInstalledAppsStrList.size();
	}

	private ArrayList<String>	mInstalledAppsStrList;
}
