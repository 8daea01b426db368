/*
 * Fills in missing groups on measurements with the groups given at creation. The four typed
 * methods all funnel into one check on the shared MsrBase field and change the measurement in
 * place.
 */
package com.bratenor.behave;

import com.bratenor.util.lang.lang.WfStringUtils;

/**
 * Brings the sessions read for a behaviour report up to date: a session stored without groups
 * gets the groups current at report time.
 */
public class SessionAdjuster
{
    private final String mGroups;

    public static SessionAdjuster Create(final String groups)
    {
        return new SessionAdjuster(groups);
    }

    private SessionAdjuster(final String groups)
    {
        mGroups = groups;
    }

    public void AdjustWifiSession(WifiMeasurement msr)
    {
        Adjust(msr);
    }

    public void AdjustCellSession(CellMeasurement msr)
    {
        Adjust(msr);
    }

    public void AdjustWimaxSession(WimaxMeasurement msr)
    {
        Adjust(msr);
    }

    public void AdjustNoConnSession(NoConnMeasurement msr)
    {
        Adjust(msr);
    }

    private void Adjust(MsrBase msr)
    {
        // Null is tested first so length() is never called on null. An empty string or the
        // NullString() value also count as missing; any other value is kept.
        if (msr.groups == null || msr.groups.length() == 0 || msr.groups.equals(WfStringUtils.NullString()))
            msr.groups = mGroups;
    }
}
