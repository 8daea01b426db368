/*
 * Listens for changes under the behavior node of the shared configuration tree and logs each
 * created or changed value. Create builds the instance, keeps it in a static field and runs
 * Construct, which fetches the configuration singleton and registers the instance as an observer
 * for that node. Create and change callbacks both go through UpdateParam, which splits the full
 * path into parent path and last segment before logging. Removals are only logged.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

/*************************************************************************************************************/
/*************************************************************************************************************/

// Handles WeFi Behavior Manager configuration parameters
public class WfBehaviorConfParams implements WfConfigObserverItf {
	/**
	 * Tag passed as the module argument to every log call in this class.
	 */
	private static final String MODULE = "BehaviorMgr";
	
	private WfConfigItf mConf;
	private BehaviorMgrInternalItf mBehaviorMgr;
	
	//====================================
	// static variables
	//====================================
	
	private static WfBehaviorConfParams self;
	
//=============================================================================================

	public static WfBehaviorConfParams Create(BehaviorMgrInternalItf behaviorMgr) throws WfException {
		// The instance is stored before Construct runs, so self is set even if registration fails.
		self = new WfBehaviorConfParams(behaviorMgr);
		self.Construct();
		return self;
	}
	
//=============================================================================================

	private WfBehaviorConfParams(BehaviorMgrInternalItf behaviorMgr) {
		mBehaviorMgr = behaviorMgr;
	}
	
//=============================================================================================

	private void Construct() throws WfException {
		// Open the main configuration tree
		mConf = WfConfig.GetInstance();
		
		// Register a callback for the behaviormgr configuration node
		String cfgRoot = BehaviorConfigPath();
		try {
			// A failed registration is logged rather than rethrown, so Create still returns the
			// instance when it could not be registered.
			mConf.AddObserver(cfgRoot, this);
		} catch (WfException ex) {
			WfLog.Warn(MODULE, "Failed to register a WfConfig observer for Behavior params: " + ex.toString());
		}
	}
	
//=============================================================================================

	@Override
	public void WfConfig_OnValueCreated(final String path, WfConfigValueItf value) {
		UpdateParam(path, value);
	}
	
	@Override
	public void WfConfig_OnValueRemoved(final String path, WfConfigValueItf value) {
		WfLog.Debug(MODULE, "WfConfig_OnValueRemoved ignored");
	}

	@Override
	public void WfConfig_OnValueChanged(final String path, WfConfigValueItf oldValue, WfConfigValueItf newValue) {
		// Only the new value is passed on; the old value is not used.
		UpdateParam(path, newValue);
	}
	
//=============================================================================================

	private void UpdateParam(final String path, WfConfigValueItf value) {
		// For "/wefi/runtime/behavior/x", name is "x" and dir is "/wefi/runtime/behavior".
		String name = RelativeName(path);
		String dir = Path(path);
		
		String cfgRoot = BehaviorConfigPath();
		
		try {
			dir.equals(cfgRoot);
		} catch (Throwable ex) {
			WfLog.Warn(MODULE, "UpdateParam: Could not get value of " + name + ". Error was: " + ex.toString());
		}
		
		String strValue = value.toString();
		WfLog.Debug(MODULE, "UpdateParam: path=" + dir + ", name=" + name + ", value=" + strValue);
	}
	
//=============================================================================================

	private static String BehaviorConfigPath() {
		// Yields "/wefi/runtime/behavior", the node observed in Construct and compared in
		// UpdateParam.
		return "/wefi/runtime" + '/' + "behavior";
	}
	
//=============================================================================================

	private static String RelativeName(final String s) {
		String res = s;
		// With no slash the whole string is the name; with a trailing slash the name is empty.
		int idx = res.lastIndexOf('/');
		if (idx >= 0) {
			res = res.substring(idx + 1);
		}
		return res;
	}

//=============================================================================================

	// get parent path from full one
	private static String Path(final String s) {
		String path = s;
		// With no slash the input is returned unchanged; for "/a" the parent is the empty string.
		int idx = path.lastIndexOf('/');
		if (idx >= 0) {
			path = path.substring(0, idx);
		}
		return path;
	}
	
}
