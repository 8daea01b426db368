/*
 * Holds the description of an installed package: name, domain, installation tag, server identity,
 * three versions, group ids and feature boxes. Both factories end in the private constructor,
 * which stores every argument as given. The getters return those same objects. toString renders
 * the fields as one comma-separated line. equals and hashCode identify a package by its name
 * alone.
 */
package com.bratenor.types.pkg;

import com.bratenor.lang.util.WfBox;
import com.bratenor.types.WfVersion;
import com.bratenor.types.hes.TFeature;
import com.bratenor.util.lang.lang.WfStringUtils;

import java.util.ArrayList;

public class WfPackage implements WfPackageItf {	
	private String mName;
	private String mDomain;
	private String mInstallationTag;
	private String mServerId;
	private String mServerHostname;
	
	private WfVersion mAppVersion;
	private WfVersion mWeFiVersion;
	private WfVersion mCpVersion;
	
	/**
	 * Group ids, joined with '|' by GroupsString; may be null, which toString prints as
	 * WfStringUtils.NullString().
	 */
	private ArrayList<Integer> mGroups;
	/**
	 * Boxed features; null when built through CreateNoFeatures, and rendered by each boxed value's
	 * integer code in FeaturesString.
	 */
	private ArrayList<WfBox<TFeature>> mFeatures;

	public static WfPackage Create(
			final String name, final String domain,  final String installationTag,
			final String serverId, final String serverHostname,
			final WfVersion appVersion, final WfVersion wefiVersion, final WfVersion cpVersion, 
			final ArrayList<Integer> groups, final ArrayList<WfBox<TFeature>> features) {
		return new WfPackage(
				name, domain, installationTag,
				serverId, serverHostname,
				appVersion, wefiVersion, cpVersion,
				groups, features);
	}


	/**
	 * Same as Create with features set to null, so Features() returns null rather than an empty
	 * list and callers must check before iterating.
	 */
	public static WfPackage CreateNoFeatures(
			final String name, final String domain,  final String installationTag,
			final String serverId, final String serverHostname,
			final WfVersion appVersion, final WfVersion wefiVersion, final WfVersion cpVersion, 
			final ArrayList<Integer> groups) {
		return Create(name, domain, installationTag,
				serverId, serverHostname,
				appVersion, wefiVersion, cpVersion,
				groups, null/* no features*/);
	}	
	
	
	private WfPackage(
			final String name, final String domain,  final String installationTag,
			final String serverId, final String serverHostname,
			final WfVersion appVersion, final WfVersion wefiVersion, final WfVersion cpVersion, 
			final ArrayList<Integer> groups, final ArrayList<WfBox<TFeature>> features) {
		mName = name;
		mDomain = domain;
		mInstallationTag = installationTag;
		mServerId = serverId;
		mServerHostname = serverHostname;
		
		mAppVersion = appVersion;
		mWeFiVersion = wefiVersion;
		mCpVersion = cpVersion;
		
		// The lists are kept by reference, not copied, so later changes by the caller show through
		// Groups() and Features().
		mGroups = groups;
		mFeatures = features;
	}	
	
	@Override
	public String Name() {
		return mName;
	}
	
	@Override
	public String Domain() {
		return mDomain;
	}
	
	@Override
	public String InstallationTag() {	
		return mInstallationTag;
	}
	
	@Override
	public String ServerId() {	
		return mServerId;
	}
	
	@Override
	public String ServerHostname() {	
		return mServerHostname;
	}	
	
	
	@Override
	public WfVersion ApplicationVersion() {
		return mAppVersion;
	}
	
	@Override
	public WfVersion WeFiEngineVersion() {
		return mWeFiVersion;
	}
	
	@Override
	public WfVersion CrossPlatformVersion() {
		return mCpVersion;
	}	
	
	@Override
	public ArrayList<Integer> Groups() {
		return mGroups;
	}
	
	@Override
	public ArrayList<WfBox<TFeature>> Features() {
		return mFeatures;
	}	
	
	/**
	 * Starts with the name, then labelled fields; only the WeFi and cross-platform versions are
	 * printed, and a null version or list appears as the null string.
	 */
	@Override
	public String toString() {
		return new StringBuilder(mName).append(",dom=").append(mDomain)
				.append(",tag=").append(mInstallationTag)
				.append(",serverId=").append(mServerId)
				.append(",serverHost=").append(mServerHostname)				
				.append(",wefi=").append(WeFiVersionString())
				.append(",cp=").append(CpVersionString())
				.append(",groups=").append(GroupsString())
				.append(",features=").append(FeaturesString())
				.toString();
	}
	
	private String WeFiVersionString() {
		return VersionString(mWeFiVersion);
	}
	
	private String CpVersionString() {
		return VersionString(mCpVersion);
	}
	
	private static String VersionString(final WfVersion ver) {
		if(ver == null)
			return WfStringUtils.NullString();
		return ver.toString();		
	}
	
	/**
	 * Joins the ids with '|', so [3, 7] gives "3|7" and an empty list gives an empty string.
	 */
	private String GroupsString() {
		if(mGroups == null) 
			return WfStringUtils.NullString();
		StringBuilder res = new StringBuilder("");
		int n = mGroups.size();
		for(int i = 0; i < n; ++i) {
			if(i > 0)
				res.append('|');
			res.append(mGroups.get(i).intValue());
		}
		return res.toString();
	}
	
	private String FeaturesString() {
		if(mFeatures == null) 
			return WfStringUtils.NullString();
		StringBuilder res = new StringBuilder("");
		int n = mFeatures.size();
		for(int i = 0; i < n; ++i) {
			if(i > 0)
				res.append('|');
			// Each box must hold a feature; its integer code is written, so features with codes 1
			// and 4 yield "1|4".
			res.append(mFeatures.get(i).Get().FromEnumToInt());
		}
		return res.toString();
	}	
	
	/**
	 * Hashes only the name, to match equals; a null name gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		return result;
	}

	/**
	 * Packages with equal names, or both names null, are equal whatever their versions, groups or
	 * features, so a hash set of packages keeps one entry per name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WfPackage))
			return false;
		WfPackage wp = (WfPackage)obj;
		if (mName == null) {
			if (wp.mName != null)
				return false;
		} else if (!mName.equals(wp.mName))
			return false;
		return true;
	}	
}
