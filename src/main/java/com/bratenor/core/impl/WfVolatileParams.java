/*
 * A lazily created singleton over the config. Getters read straight from the config each time,
 * with 0 or null as defaults. SetRegisterResults and ResetCnc write the values back and are
 * synchronized with each other. Nothing is cached here, so no copy can go stale.
 */
package com.bratenor.core.impl;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.WfVolatileParamsItf;
import com.bratenor.logger.WfLog;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigItf;

/**
 * The registration results, kept in the config under /wefi/confidential (the server id under
 * /wefi/runtime) so they last across restarts. Every getter reads the config, so a value written
 * there by another part (the server talker zeroes the CNC) is seen at once.
 */
public class WfVolatileParams implements WfVolatileParamsItf
{
	private static final String module = "VolatileParams";

	private static final String CONFIDENTIAL = "/wefi/confidential";
	private static final String RUNTIME = "/wefi/runtime";
	private static final String CNC = "cnc";
	private static final String UUID = "uuid";
	private static final String SERVER_REGISTER_KEY = "server_register_key";
	private static final String SERVER_MOBILE_REGISTER_KEY = "server_mobile_register_key";
	private static final String SERVER_ID = "server_id";

	private static WfVolatileParams mInstance;

	private final WfConfigItf mConfig;

	/** Fails when the config has not been created yet. */
	public static synchronized WfVolatileParams GetInstance() throws WfException
	{
		// The instance is made on the first call, under the class lock; a failure leaves mInstance
		// null, so a later call succeeds once the config exists.
		if (mInstance == null) {
			WfConfigItf config = CoreFactory.GetConfig();
			if (config == null) {
				throw new WfException("Volatile params: no configuration");
			}
			mInstance = new WfVolatileParams(config);
		}
		return mInstance;
	}

	private WfVolatileParams(WfConfigItf config)
	{
		mConfig = config;
	}

	@Override
	public long GetCnc()
	{
		// Returns 0 when the config holds no CNC, which is the same value ResetCnc writes.
		return mConfig.GetInt64(CONFIDENTIAL, CNC, 0);
	}

	@Override
	public String GetUuid()
	{
		// Null until a register result has stored a UUID.
		return mConfig.GetString(CONFIDENTIAL, UUID, null);
	}

	@Override
	public String GetServerRegisterKey()
	{
		return mConfig.GetString(CONFIDENTIAL, SERVER_REGISTER_KEY, null);
	}

	@Override
	public String GetServerMobileRegisterKey()
	{
		return mConfig.GetString(CONFIDENTIAL, SERVER_MOBILE_REGISTER_KEY, null);
	}

	/**
	 * Stores what the register conversation returned. A null key or id is not written, so an
	 * earlier value stays.
	 */
	public synchronized void SetRegisterResults(long cnc, final String uuid, final String uniqueId,
			final String uniqueMobileId, final String serverId) throws WfException
	{
		// The CNC is always written, zero included, and it is written first. If a later write
		// throws, the values already written stay in the config and the exception reaches the
		// caller.
		mConfig.SetInt64(CONFIDENTIAL, CNC, cnc);
		SetIfNotNull(CONFIDENTIAL, UUID, uuid);
		SetIfNotNull(CONFIDENTIAL, SERVER_REGISTER_KEY, uniqueId);
		SetIfNotNull(CONFIDENTIAL, SERVER_MOBILE_REGISTER_KEY, uniqueMobileId);
		SetIfNotNull(RUNTIME, SERVER_ID, serverId);
		WfLog.Debug(module, "Registered: CNC=" + cnc);
	}

	/** Forgets the CNC, so the next server conversation registers again. */
	public synchronized void ResetCnc()
	{
		try {
			// Unlike in SetRegisterResults, a failure here is only logged, not thrown.
			mConfig.SetInt64(CONFIDENTIAL, CNC, 0);
		} catch (WfException e) {
			WfLog.Warn(module, "Failed to reset CNC: " + e.toString());
		}
	}

	private void SetIfNotNull(final String path, final String name, final String value) throws WfException
	{
		if (value != null) {
			mConfig.SetString(path, name, value);
		}
	}
}
