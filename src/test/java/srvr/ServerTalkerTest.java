package srvr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.BehaviorMgrItf;
import com.bratenor.lang.thrd.CriticalLocker;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.util.lang.xcpt.WfException;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** ServerTalker's conversation state, on a talker built without the engine (Create needs its root dir). */
public class ServerTalkerTest {

    private static <T> T standIn(Class<T> type, InvocationHandler answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, answer));
    }

    @After
    public void dropTimeFactory() {
        TimeGlobals.SetFactory(null);
    }

    @Test
    public void aConversationThatFailedToStartLeavesTheTalkerFreeToTalkAgain() throws Exception {
        // the first start timer cannot be made, the next ones can (and never fire)
        int[] timers = {0};
        WfTimerItf silentTimer = standIn(WfTimerItf.class, (p, m, a) -> null);
        TimeGlobals.SetFactory(standIn(TimeFactoryItf.class, (p, m, a) -> {
            if (timers[0]++ == 0)
                throw new WfException("no timer");
            return silentTimer;
        }));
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
}
