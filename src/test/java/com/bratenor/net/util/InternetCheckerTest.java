/*
 * Runs the internet checker against a local test page and records each callback as text in
 * results, so the test can compare the exact sequence. check starts one check and waits until
 * results holds the requested count, idling the main looper meanwhile.
 */
package com.bratenor.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The internet check after a captive portal was passed, against the stand-ins' test page. */
@RunWith(RobolectricTestRunner.class)
public class InternetCheckerTest {

    /**
     * Grows by one entry per callback; the test reads entries by position.
     */
    private final List<String> results = new ArrayList<>();

    private final CheckInternetCallback callback = new CheckInternetCallback() {
        @Override
        public void hasInternet(String newIpAddress, String previousIpAddress) {
            results.add("internet " + newIpAddress + " was '" + previousIpAddress + "'");
        }

        @Override
        public void noInternet(VolleyError error, String previousIpAddress) {
            results.add("none, was '" + previousIpAddress + "'");
        }

        @Override
        public void exception(Exception exception, String previousIpAddress) {
            results.add("exception " + exception.getMessage() + ", was '" + previousIpAddress + "'");
        }
    };

    private void check(int expectedResults) throws InterruptedException {
        // Every check reports through the same callback, so results accumulates across checks.
        WfInternetChecker.INSTANCE.checkInternet(RuntimeEnvironment.getApplication(), callback);
        long end = System.currentTimeMillis() + 30000;
        while (results.size() < expectedResults && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); // Volley answers on the main thread
            Thread.sleep(20);
        }
        // If the count was not reached, the failure message shows every result so far.
        assertTrue(results.toString(), results.size() >= expectedResults);
    }

    @Test
    public void reportsTheAddressTheSiteSeesAndTheOneBefore() throws Exception {
        check(1); // what it held before depends on earlier checks in this JVM
        check(2);
        // With a null context the exception callback arrives before checkInternet returns, so no
        // wait follows.
        WfInternetChecker.INSTANCE.checkInternet(null, callback);
        assertEquals("[internet 127.0.0.1 was '127.0.0.1', exception Context is null, was '127.0.0.1']",
                results.subList(1, 3).toString());
    }
}
