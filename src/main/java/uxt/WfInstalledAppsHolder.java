/*
 * Keeps the regular and system application lists given at construction and returns them as stored;
 * Set is private and called only from the constructor.
 */
package uxt;

import java.util.ArrayList;

public class WfInstalledAppsHolder {
	
	public WfInstalledAppsHolder(ArrayList<String> applications, ArrayList<String> systemApplications) {
		Set(applications, systemApplications);
	}
	
	private void Set(ArrayList<String> applications, ArrayList<String> systemApplications){
		mApplications = applications;
		mSystemApplications = systemApplications;
	}
	
	public ArrayList<String> Applications(){
		return mApplications;
	}
	
	public ArrayList<String> systemApplications(){
		return mSystemApplications;
	}

	private ArrayList<String> mApplications;
	private ArrayList<String> mSystemApplications;
}
