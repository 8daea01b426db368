/*
 * Mutable holder for one reported access point, its BSSID and a long time stamp. It is created
 * empty through Create and filled with setters, as WfReportedApDb does for each row it reads.
 */
package srvr;

import com.bratenor.types.Bssid;

public class WfReportedApRecord {

    private Bssid mBssid;
    private long mTimeStamp;
    
    public static WfReportedApRecord Create() {
        WfReportedApRecord res = new WfReportedApRecord();
        return res;
    }
    
    private WfReportedApRecord() {
    }

    public Bssid getBssid() {
        return mBssid;
    }

    public void setBssid(Bssid bssid) {
        this.mBssid = bssid;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long time) {
        this.mTimeStamp = time;
    }
    
}
