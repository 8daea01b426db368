/*
 * Domain name with two lists: installation tags and hosted apps. Both lists are de-duplicated by
 * case-insensitive name. AddHostedApp ignores packages that lack a name, an application version or
 * an engine version, and it keeps the first entry seen for each name, with that entry's versions.
 * Create runs Construct to allocate the lists, and the getters return those same lists, not
 * copies.
 */
package uxt;

import com.bratenor.types.WfVersion;
import com.bratenor.types.pkg.WfPackageItf;

import java.util.ArrayList;

/**
 * Domain name per SN
 * 
 * 
 */

public class WfUxtDomain
{
	public static WfUxtDomain Create(final String domainName)
	{
		WfUxtDomain d = new WfUxtDomain(domainName);
		d.Construct();
		return d;
	}

	public void AddInstallationTag(final String tag)
	{
		// Adds the tag only if no equal tag exists, ignoring case.
		Add(mInstallationTags, tag);
	}
	/**
	 * Add if not exist
	 * 
	 * @param pkg
	 */
	public void AddHostedApp(final WfPackageItf pkg)
	{
		String appName = pkg.Name();
		if (appName == null || appName.length() == 0)
			return;

		WfVersion appVersion = pkg.ApplicationVersion();
		if (appVersion == null)
			return;

		WfVersion engineVersion = pkg.WeFiEngineVersion();
		if (engineVersion == null)
			return;
		
		WfUxtHostedApp hostedApp = GetHostedAppFromList(appName);
		// An existing app with the same name is not updated, so later versions for that name are
		// dropped.
		if (hostedApp == null)
		{
			WfUxtHostedApp e = WfUxtHostedApp.Create(appName, appVersion, engineVersion);
			mHostedApps.add(e);				
		}
	}

	private WfUxtHostedApp GetHostedAppFromList(final String name)
	{
		int num = mHostedApps.size();
		for (int i = 0; i < num; ++i)
		{
			WfUxtHostedApp a = mHostedApps.get(i);
			// Compares names ignoring case; the first match is returned.
			if (a.GetName().equalsIgnoreCase(name))
				return a;
		}
		return null;
	}

	public String GetName()
	{
		return mName;
	}

	public ArrayList<String> GetInstallationTags()
	{
		// Returns the live list, so changes made by the caller go straight into this domain.
		return mInstallationTags;
	}

	public ArrayList<WfUxtHostedApp> GetHostedApps()
	{
		return mHostedApps;
	}

	///////////////////////
	// Members
	///////////////////////
	private String mName;
	private ArrayList<String> mInstallationTags;
	private ArrayList<WfUxtHostedApp> mHostedApps;

	private WfUxtDomain(final String domainName)
	{
		mName = domainName;
	}

	/**
	 * Must run before any add or get; Create calls it right after the constructor.
	 */
	private void Construct()
	{
		mInstallationTags = CreateStringList();
		mHostedApps = CreateHostedAppsList();
	}

	private static ArrayList<String> CreateStringList()
	{
		return new ArrayList<String>();
	}

	private static ArrayList<WfUxtHostedApp> CreateHostedAppsList()
	{
		return new ArrayList<WfUxtHostedApp>();
	}

	private static void Add(ArrayList<String> l, final String s)
	{
		if (!Exists(l, s))
			l.add(s);
	}

	/**
	 * Linear scan with case-insensitive comparison; "Tag" and "tag" count as the same entry.
	 */
	private static boolean Exists(ArrayList<String> l, final String s)
	{
		int num = l.size();
		for (int i = 0; i < num; ++i)
		{
			String e = l.get(i);
			if (e.equalsIgnoreCase(s))
				return true;
		}
		return false;
	}
}
