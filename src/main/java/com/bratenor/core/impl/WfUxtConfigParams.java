/*
 * Registers on the uxt branch, and on any creation, change or removal there it reloads every
 * parameter and then calls the behavior manager's change hook. LoadAll writes into the params
 * object that the behavior manager owns, and each read uses that object's current value as its
 * default. Booleans are kept in the config as integers, where any nonzero value means true.
 */
package com.bratenor.core.impl;

import com.bratenor.behave.BehaviorMgrInternalItf;
import com.bratenor.behave.TReportedNetworksType;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import uxt.WfUxtParamsItf;

/**
 * Keeps the behavior manager's UXT parameters in step with /wefi/runtime/uxt, which the server
 * and the user settings write: the values are loaded at creation and on every change; after a
 * change the behavior manager is told, so it can switch UXT on or off.
 */
public class WfUxtConfigParams implements WfConfigObserverItf
{
	private static final String MODULE = "UxtParams";
	private static final String UXT_PATH = "/wefi/runtime/uxt";

	private final BehaviorMgrInternalItf mBehaviorMgr;
	private final WfConfigItf mConfig;

	/**
	 * Holds the most recent instance made by Create.
	 */
	private static WfUxtConfigParams self;

	public static WfUxtConfigParams Create(BehaviorMgrInternalItf behaviorMgr) throws WfException
	{
		self = new WfUxtConfigParams(behaviorMgr);
		self.Construct();
		return self;
	}

	private WfUxtConfigParams(BehaviorMgrInternalItf behaviorMgr)
	{
		mBehaviorMgr = behaviorMgr;
		mConfig = WfConfig.GetInstance();
	}

	private void Construct()
	{
		// The behavior manager applies these when it is activated.
		LoadAll();
		// The observer is registered after the first load, so the initial values do not fire the
		// change hook. A failed registration is only logged, and later config edits are then not
		// seen.
		try {
			mConfig.AddObserver(UXT_PATH, this);
		} catch (WfException ex) {
			WfLog.Warn(MODULE, "Failed to register a WfConfig observer for UXT params: " + ex.toString());
		}
	}

	@Override
	public void WfConfig_OnValueCreated(final String path, WfConfigValueItf value)
	{
		OnChange(path);
	}

	@Override
	public void WfConfig_OnValueChanged(final String path, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		OnChange(path);
	}

	@Override
	public void WfConfig_OnValueRemoved(final String path, WfConfigValueItf value)
	{
		// After a removal the reload falls back to the params object's current value, so the
		// parameter keeps what it had.
		OnChange(path);
	}

	private void OnChange(final String path)
	{
		WfLog.Debug(MODULE, "UXT config changed: " + path);
		// The whole branch is reloaded whichever path changed, and the hook runs only after the
		// new values are in place.
		LoadAll();
		mBehaviorMgr.OnUxtConfigParamsChange_CALLSBACK();
	}

	/** A missing value leaves the parameter as it is. */
	private void LoadAll()
	{
		WfUxtParamsItf p = mBehaviorMgr.GetUxtParamsObject();
		// With no params object nothing is loaded, though OnChange still calls the hook
		// afterwards.
		if (p == null) {
			return;
		}
		// For example, enabled stored as 2 gives true and 0 gives false. When the key is absent,
		// the current true or false is passed as 1 or 0 and comes back unchanged.
		p.SetEnabledByServer(mConfig.GetInt32(UXT_PATH, "enabled", p.EnabledByServer() ? 1 : 0) != 0);
		p.SetEnabledLocally(mConfig.GetInt32(UXT_PATH, "enabled_locally", p.EnabledLocally() ? 1 : 0) != 0);
		p.SetMaxSize(mConfig.GetInt32(UXT_PATH, "max_size_bytes", p.GetMaxSize()));
		p.SetMaxAgeHours(mConfig.GetInt32(UXT_PATH, "max_age_hours", p.GetMaxAgeHours()));
		p.SetUseCell(mConfig.GetInt32(UXT_PATH, "use_cell", p.UseCell() ? 1 : 0) != 0);
		p.SetInterval(mConfig.GetInt32(UXT_PATH, "interval", p.GetInterval()));
		p.SetAppSessions(mConfig.GetInt32(UXT_PATH, "appSessions", p.GetAppSessions() ? 1 : 0) != 0);
		p.SetPreciseLocationsList(mConfig.GetInt32(UXT_PATH, "precise_locations_list", p.GetPreciseLocationsList() ? 1 : 0) != 0);
		p.SetPreciseLocationMinAccuracy(mConfig.GetInt32(UXT_PATH, "precise_location_min_accuracy", p.GetPreciseLocationMinAccuracy()));
		p.SetPartialDataCollection(mConfig.GetInt32(UXT_PATH, "partial_data_collection", p.PartialDataCollection() ? 1 : 0) != 0);
		p.SetHost(mConfig.GetString(UXT_PATH, "host", p.GetHost()));
		p.SetPort(mConfig.GetInt32(UXT_PATH, "port", p.GetPort()));
		p.SetPath(mConfig.GetString(UXT_PATH, "path", p.GetPath()));
		// the user settings' values (CrossConfig writes them to the same branch)
		p.SetExternalPath(mConfig.GetString(UXT_PATH, "uxt_external_path", p.GetExternalPath()));
		p.SetNotifUxtFileSent(mConfig.GetBoolean(UXT_PATH, "uxt_notif_file_sent", p.GetNotifUxtFileSent()));
		// The type is read as its integer form and converted back; an integer that matches no enum
		// value leaves the old type in place and logs a warning.
		int type = mConfig.GetInt32(UXT_PATH, "reportedNetworksType", p.GetReportedNetworksType().FromEnumToInt());
		try {
			p.SetReportedNetworksType(TReportedNetworksType.FromIntToEnum(type));
		} catch (WfException e) {
			WfLog.Warn(MODULE, "Bad reported networks type: " + type);
		}
	}
}
