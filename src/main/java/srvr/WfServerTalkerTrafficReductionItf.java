/*
 * Operations that callers use to ask whether a server conversation may start, and to feed the
 * deciding object its force-talk, talk-always and initialization flags.
 */
package srvr;

import com.bratenor.util.lang.lang.WfUnknownItf;

public interface WfServerTalkerTrafficReductionItf extends WfUnknownItf
{

    public boolean CanStartServerTalkerConversation(final String trigger_str, int numOfPendingItems);
    boolean MinTimeSinceLastTalkPassed(long now);
    boolean LargeDistFromLastReportedLocation(double lat, double lng);
    void SetTalkAlways(boolean is_talk_always);
    void SetInfoAndCacheInitialized(boolean is_initialized);
    boolean IsServerDelayOn();
    void SetIsForceTalk(boolean isForce);
    void SetLastForceTalkTriggerTime(long triggerTime);
    boolean GetWasConnectedToCell();
}
