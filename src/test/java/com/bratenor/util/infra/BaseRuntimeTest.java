package com.bratenor.util.infra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratenor.cross.factories.thrd.WfThreadFactory;
import com.bratenor.cross.factories.time.WeFiTimeFactory;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import conf.WfConfigNotifQueue;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Strings and SSIDs, the clock and its formats, timers, the config change notices and the thread pools. */
@RunWith(RobolectricTestRunner.class) // the pools and timers log through android.util.Log
public class BaseRuntimeTest {

    private static final long WAIT_SEC = 20;

    @Test
    public void stringsAndSsids() throws Exception {
        assertEquals(Arrays.asList("a", "", "b", ""), WfStringUtils.Split("a;;b;", ";"));
        assertEquals(Arrays.asList("k", "v=w"), WfStringUtils.Split("k::=v=w", "::="));
        assertEquals(Arrays.asList("a.b"), WfStringUtils.Split("a.b", "|"));
        assertEquals("abc", WfStringUtils.RemoveSpacesAndControls(" a\tb\u00a0c\r\n\u0000"));
        assertEquals("a+b%26c%3D%C3%A9", WfStringUtils.EscapeUrl("a b&c=\u00e9"));
        assertTrue(WfStringUtils.Equals(null, null));
        assertFalse(WfStringUtils.Equals("a", null));
        assertEquals("h\u00e9", WfStringUtils.BytesToString("xh\u00e9".getBytes("UTF-8"), 1, 3, "UTF-8"));

        Ssid cafe = Ssid.FromString("Caf\u00e9 ");
        assertEquals(6, cafe.Length());
        assertEquals(cafe, new Ssid("Caf\u00e9 xyz".getBytes("UTF-8"), 6));
        assertEquals(cafe.hashCode(), cafe.Duplicate().hashCode());
        assertNotEquals(cafe, Ssid.FromString("caf\u00e9 "));
        assertArrayEquals("caf\u00e9".getBytes("UTF-8"), cafe.LowercaseAndTrimValue().GetArray());
        try {
            new Ssid(new byte[2], 3);
            fail("an SSID longer than its bytes");
        } catch (IllegalArgumentException expected) {
        }

        // WifiConfiguration.SSID: quoted UTF-8, or hex digits for raw bytes
        assertEquals(Ssid.FromString("My Net"), GlobalExt.fromString("\"My Net\""));
        assertEquals(new Ssid(new byte[] {(byte) 0xff, 0x00, 0x41}, 3), GlobalExt.fromString("ff0041"));
        assertEquals(Ssid.FromString("\"half"), GlobalExt.fromString("\"half"));
        assertEquals(Ssid.FromString("abc"), GlobalExt.fromString("abc"));
        assertEquals(Ssid.FromString(""), GlobalExt.fromString("\"\""));
        assertNull(GlobalExt.fromString(null));
    }

    @Test
    public void clockFormatsAndParsesWallClockTimes() throws Exception {
        assertEquals("t=1d 02:03:04.005", TimeGlobals.TimeIntervalString("t=", 93784005L));
        assertEquals("-00:00:01.500", TimeGlobals.TimeIntervalString("", -1500));
        assertEquals("1.5m", TimeGlobals.ShortTimeIntervalString("", 90000));
        assertEquals("999ms", TimeGlobals.ShortTimeIntervalString("", 999));
        assertEquals("2.0d", TimeGlobals.ShortTimeIntervalString("", 2 * 86400000L));
        assertEquals("01:02:03", TimeGlobals.ShortTimestamp(86400000L * 5 + 3723000L));

        TimeZone saved = TimeZone.getDefault();
        try {
            WeFiTimeFactory f = WeFiTimeFactory.unq();
            for (String zone : new String[] {"Asia/Jerusalem", "America/New_York", "UTC"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                // local millis: the wall clock read as if it were UTC
                for (String wall : new String[] {"2024/07/01 12:34:56", "2024/01/15 23:00:01"}) {
                    long local = f.TimeInMillis(wall);
                    assertEquals(zone, wall + ".000", f.TimeString(local));
                }
                long skew = f.LocalTime() - f.GmtTime() - TimeZone.getDefault().getOffset(System.currentTimeMillis());
                assertTrue(zone + " " + skew, Math.abs(skew) < 60000);
            }
            try {
                f.TimeInMillis("yesterday");
                fail("parsed nonsense");
            } catch (java.text.ParseException expected) {
            }
        } finally {
            TimeZone.setDefault(saved);
        }
        long r = WeFiTimeFactory.unq().GetRandomTimeWithinMilli(10);
        assertTrue(r >= 0 && r < 10);
    }

    @Test
    public void timerFiresOnceWithItsContextAndACancelledOneNever() throws Exception {
        WeFiTimeFactory f = WeFiTimeFactory.unq();
        List<Object> fired = new CopyOnWriteArrayList<>();
        CountDownLatch last = new CountDownLatch(1);
        WfTimerItf first = f.CreateTimer();
        first.Start(10, ctx -> fired.add(ctx + "@" + Thread.currentThread().getName()), "first");
        try {
            first.Start(10, ctx -> fired.add(ctx), "again");
            fail("a started timer started again");
        } catch (WfException expected) {
        }
        WfTimerItf cancelled = f.CreateTimer();
        cancelled.Start(150, fired::add, "cancelled");
        cancelled.Cancel();
        f.CreateTimer().Start(1500, ctx -> { fired.add(ctx); last.countDown(); }, "last");
        assertTrue(last.await(WAIT_SEC, TimeUnit.SECONDS));
        assertEquals(2, fired.size());
        assertTrue(fired.get(0).toString(), fired.get(0).toString().startsWith("first@WeFiTimer-"));
        assertEquals("last", fired.get(1));
        // a cancelled timer can be started again
        CountDownLatch again = new CountDownLatch(1);
        cancelled.Start(0, ctx -> again.countDown(), null);
        assertTrue(again.await(WAIT_SEC, TimeUnit.SECONDS));
    }

    @Test
    public void configObserverHearsItsOwnPathAndThePathsBelowIt() throws Exception {
        TimeGlobals.SetFactory(WeFiTimeFactory.unq());
        List<Object> heard = new CopyOnWriteArrayList<>();
        CountDownLatch last = new CountDownLatch(1);
        WfConfigObserverItf observer = (WfConfigObserverItf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WfConfigObserverItf.class}, (p, m, a) -> {
                    heard.add(a[0]);
                    if ("/wefi/a/last".equals(a[0]))
                        last.countDown();
                    return null;
                });
        WfConfigValueItf value = (WfConfigValueItf) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WfConfigValueItf.class}, (p, m, a) -> null);
        WfConfigNotifQueue queue = WfConfigNotifQueue.Create();
        queue.AddObserver("/wefi/a", observer);
        queue.NotifyObservers();
        for (String path : new String[] {"/wefi/ab", "/wefi/a", "/wefi/ab/x", "/wefi/a/x", "/wefi/a/last"})
            queue.AddItem(path, null, value);
        assertTrue(last.await(WAIT_SEC, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("/wefi/a", "/wefi/a/x", "/wefi/a/last"), heard);
    }

    @Test
    public void poolsRunTheirTasksInOrderOnTheirOwnThreadsAndSurviveFailures() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        task(PoolExecutor.ENGINE_CORE, "blocker", () -> {
            started.countDown();
            release.await(WAIT_SEC, TimeUnit.SECONDS);
            ran.add("blocker@" + Thread.currentThread().getName());
        });
        task(PoolExecutor.ENGINE_CORE, "fails", () -> { throw new IllegalStateException("task failure"); });
        for (int i = 0; i < 5; i++) {
            final int n = i;
            task(PoolExecutor.ENGINE_CORE, "t" + n, () -> ran.add("t" + n));
        }
        task(PoolExecutor.ENGINE_CORE, "done", done::countDown);
        assertTrue(started.await(WAIT_SEC, TimeUnit.SECONDS));
        assertTrue(WeFiRunnable.getLastActivityInfo(PoolExecutor.ENGINE_CORE).getLastActivityTimeExists());
        release.countDown();
        assertTrue(done.await(WAIT_SEC, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("blocker@ENGINE_CORE", "t0", "t1", "t2", "t3", "t4"), ran);

        // a shut down pool hands back what was queued, and takes tasks again afterwards
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch holding = new CountDownLatch(1);
        task(PoolExecutor.CROSS, "hold", () -> { holding.countDown(); hold.await(WAIT_SEC, TimeUnit.SECONDS); });
        task(PoolExecutor.CROSS, "queued", () -> ran.add("queued ran"));
        assertTrue(holding.await(WAIT_SEC, TimeUnit.SECONDS));
        List<Runnable> left = WeFiThreadPool.shutDownNow();
        hold.countDown();
        assertEquals("[WeFiRunnable[queued@CROSS]]", left.toString());
        CountDownLatch after = new CountDownLatch(1);
        task(PoolExecutor.CROSS, "after", after::countDown);
        assertTrue(after.await(WAIT_SEC, TimeUnit.SECONDS));
        assertFalse(ran.contains("queued ran"));

        // the cross-platform code's long operations run on threads of their own
        CountDownLatch async = new CountDownLatch(1);
        String[] thread = new String[1];
        new WfThreadFactory().LaunchAsyncOperation(() -> {
            thread[0] = Thread.currentThread().getName();
            async.countDown();
            return 0;
        });
        assertTrue(async.await(WAIT_SEC, TimeUnit.SECONDS));
        assertTrue(thread[0], thread[0].startsWith("WfAsync-"));
    }

    private interface Body {
        void run() throws Exception;
    }

    private static void task(PoolExecutor pool, String name, Body body) {
        new WeFiRunnable(pool, name) {
            @Override
            public void onRun() throws Exception {
                body.run();
            }
        }.submitOnThreadPool();
    }
}
