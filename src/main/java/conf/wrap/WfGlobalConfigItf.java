/*
 * View of general settings; GetDefaultServer returns a view that needs its own Open and Close,
 * while the two long getters read values directly.
 */
package conf.wrap;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * The "/wefi/general" branch.
 */
public interface WfGlobalConfigItf extends WfUnknownItf {
    void Open() throws WfException;
    void Close();

    WfDefaultServerConfigItf GetDefaultServer() throws WfException;
    WfWebConfigItf GetWeb() throws WfException;
    long GetBandwidthSkipMilli() throws WfException;
    long GetBandwidthDurationMilli() throws WfException;
}
