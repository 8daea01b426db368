package dtct;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * One internet test, on one verification site.
 */
public interface WfInternetTesterItf extends WfUnknownItf
{
    /** stops the test; its state machine reports nothing more */
    void cancel();
}
