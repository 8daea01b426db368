/*
 * Typed view over the "general" configuration branch: Open and Close forward to the branch key,
 * sub-branches "default_server" and "findwifi" are wrapped without being opened, and the bandwidth
 * values read as longs with defaults of 0 for skip and 15000 for duration.
 */
package conf.wrap;

import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfigKeyItf;

class WfGlobalConfig implements WfGlobalConfigItf {

    public static  WfGlobalConfig Create( WfConfigKeyItf aBranchTopKey) {
        return new WfGlobalConfig( aBranchTopKey);
    }
    @Override
    public void Open() throws WfException {
        mBranchTopKey.Open();
    }

    @Override
    public void Close() {
        mBranchTopKey.Close();
    }
    /**
     * Get default server configuration
     * @return branch object
     */
    @Override
    public WfDefaultServerConfigItf GetDefaultServer( ) throws WfException {
        WfConfigKeyItf dsKey = mBranchTopKey.GetSub("default_server");
         return WfDefaultServerConfig.Create( dsKey);
    }

    /**
     * Get web configuration
     * @return branch object
     */
    @Override
    public WfWebConfigItf GetWeb( ) throws WfException {
        WfConfigKeyItf webKey = mBranchTopKey.GetSub( "findwifi");
        return WfWebConfig.Create( webKey);
    }

    /**
     * An absent "bandwidth_skip" gives 0, i.e. nothing skipped.
     */
    @Override
    public long GetBandwidthSkipMilli( ) throws WfException {
        return WfConfigWrapper.GetSafeInt64( mBranchTopKey, "bandwidth_skip", 0);
    }
    @Override
    public long GetBandwidthDurationMilli( ) throws WfException {
        // An absent "bandwidth_duration" gives 15000 milliseconds.
        return WfConfigWrapper.GetSafeInt64( mBranchTopKey, "bandwidth_duration", 15000);
    }

    private WfGlobalConfig( WfConfigKeyItf aBranchTopKey) {
        mBranchTopKey = aBranchTopKey;
    }

    private WfConfigKeyItf mBranchTopKey;
}
