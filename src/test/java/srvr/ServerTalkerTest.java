/*
 * Two plain JUnit tests that stand in for the engine's interfaces with java.lang.reflect.Proxy
 * objects instead of running the engine. One checks that when the first StartTalking cannot create
 * its timer it returns false, and a second call returns true. The other increments a
 * traffic-reduction counter whose limit is 1, then creates the counters object again over the same
 * config and checks the limit is still reached. Both tests install a time factory in TimeGlobals,
 * and the @After method clears it.
 */
package srvr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.core.net.trfc.TTrafficReductionLimits;
import com.bratenor.core.net.trfc.WfServerTalkerLimitsAndCountersItf;
import com.bratenor.core.net.trfc.WfTrafficReductionConfigStr;
import com.bratenor.core.net.trfc.WfTrafficReductionLimitsAndCounters;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfDefaultsItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * ServerTalker's conversation state, on a talker built without the engine (Create needs its root dir), and the
 * day's counts its talks are limited by.
 */
public class ServerTalkerTest {

    private static <T> T standIn(Class<T> type, InvocationHandler answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, answer));
    }

    @After
    public void dropTimeFactory() {
        // TimeGlobals is static, so a factory left in place would reach any later test in the same
        // JVM.
        TimeGlobals.SetFactory(null);
    }

    @Test
    public void aConversationThatFailedToStartLeavesTheTalkerFreeToTalkAgain() throws Exception {
        // the first start timer cannot be made, the next ones can (and never fire)
        int[] timers = {0};
        WfTimerItf silentTimer = standIn(WfTimerItf.class, (p, m, a) -> null);
        TimeGlobals.SetFactory(standIn(TimeFactoryItf.class, (p, m, a) -> {
            // The one-element array lets the lambda keep a call count. Only the first call (count
            // 0) throws; every later call returns silentTimer, whose methods do nothing and return
            // null.
            if (timers[0]++ == 0)
                throw new WfException("no timer");
            return silentTimer;
        }));
        // The handler returns whether the called method is CanStartServerTalkerConversation, so
        // only that check permits a conversation.
        WfServerTalkerTrafficReductionItf mayTalk = standIn(WfServerTalkerTrafficReductionItf.class,
                (p, m, a) -> m.getName().equals("CanStartServerTalkerConversation"));
        BehaviorMgrItf noBehavior = standIn(BehaviorMgrItf.class, (p, m, a) -> 0);
        Constructor<?> make = ServerTalker.class.getDeclaredConstructors()[0];
        make.setAccessible(true);
        ServerTalker talker = (ServerTalker) make.newInstance(null, null, null, null, null, noBehavior, null, null,
                null, null, CriticalLocker.Create(), mayTalk, null);

        assertFalse(talker.StartTalking(null, "first"));
        assertTrue("still busy with the conversation that never started", talker.StartTalking(null, "second"));
    }

    @Test
    public void theDaysCountOfTalksOutlivesARestart() throws Exception {
        // the config keeps what is put in it (path/name -> value); the clock stays in one day
        Map<String, Object> kept = new HashMap<>();
        // A stored value of 1 makes the cellular packet limit one, so a single increment reaches
        // it.
        kept.put("/wefi/runtime/traffic_reduction/limits/packet_limit_cell", 1);
        WfConfigItf config = standIn(WfConfigItf.class, (p, m, a) -> {
            switch (m.getName()) {
                case "CreateByAbsolutePath":
                    return standIn(WfConfigKeyItf.class,
                            (k, km, ka) -> km.getName().equals("GetInt32") ? kept.get(a[0] + "/" + ka[0]) : null);
                case "SetInt32":
                    return kept.put(a[0] + "/" + a[1], a[2]);
                case "GetInt32":
                    return kept.getOrDefault(a[0] + "/" + a[1], a[2]);
                default:
                    return standIn(WfConfDefaultsItf.class, (d, dm, da) -> 0);
            }
        });
        // Every time call returns day 1000 in milliseconds: 1000 × 86,400,000 = 86,400,000,000.
        // Both counters objects therefore fall in the same day.
        TimeGlobals.SetFactory(standIn(TimeFactoryItf.class, (p, m, a) -> 1000 * 86_400_000L));
        WfTrafficReductionConfigStr.Init();
        BehaviorMgrItf noBehavior = standIn(BehaviorMgrItf.class, (p, m, a) -> null);
        WfServerTalkerLimitsAndCountersItf talker = standIn(WfServerTalkerLimitsAndCountersItf.class, (p, m, a) -> null);

        WfTrafficReductionLimitsAndCounters counters = WfTrafficReductionLimitsAndCounters.Create(config, noBehavior, talker);
        counters.IncrementCounter(TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL);
        assertTrue(counters.IsLimitReached(TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL));
        // the app restarts the same day: the talk it counted still holds against the day's limit
        counters = WfTrafficReductionLimitsAndCounters.Create(config, noBehavior, talker);
        assertTrue("restarted", counters.IsLimitReached(TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL));
    }
}
