/*
 * Sends install referrer broadcasts straight to ReferrerReceiver.onReceive and checks which utm
 * parameters end up in EnginePrefs. The receiver finishes its work asynchronously, so each call
 * polls a condition for up to 30 seconds before asserting. The second broadcast runs on top of the
 * prefs the first one left, which is how it shows that some values are kept rather than replaced.
 */
package com.bratenor.engine.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.bratenor.engine.factory.GlobalFactoriesPool;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.util.jobs.WeFiWatcherJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The Play Store's install referrer broadcast, as the manifest's receiver gets it. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls every 20 ms until the condition holds or 30 seconds pass, then fails with the referrer
     * in the message if it never held.
     */
    private void receive(String referrer, BooleanSupplier done) throws InterruptedException {
        new ReferrerReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        long end = System.currentTimeMillis() + 30_000; // it runs on the SDK's pool
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue("referrer " + referrer + " handled", done.getAsBoolean());
    }

    @Test
    public void referrerParametersGoToTheEnginePrefs() throws Exception {
        // Encoded '=' and '&' (%3D, %26) are decoded; numeric ids, carrier and tag are kept.
        receive("utm_source%3DcarrierX%26utm_content%3D12%26utm_term%3D7%26utm_campaign%3Dspring",
                () -> GlobalFactoriesPool.getEnginePrefFactory() != null // made by the receiver
                        && EnginePrefs.getInstance().getInstallationTag().startsWith("spring"));
        EnginePrefs prefs = EnginePrefs.getInstance();
        // utm_content fills the campaign id and utm_term the channel id, and the source is stored
        // both as install carrier and as referrer source.
        assertEquals(12, prefs.getCampaignID());
        assertEquals(7, prefs.getChannelID());
        assertEquals("carrierX", prefs.getInstallationCarrier());
        assertEquals("carrierX", prefs.getReferrerSource());
        assertEquals("12", prefs.getReferrerCampaignId());
        // Handling the referrer also leaves the watcher job pending in the job scheduler.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(WeFiWatcherJobService.JOB_ID));

        // A source "_ALL_" keeps the stored carrier, a non-numeric id the stored id, and parsing
        // stops at the first part that is not key=value.
        receive("utm_source=_ALL_&utm_content=abc&utm_term=9&utm_campaign=autumn&bad&utm_medium=5",
                () -> EnginePrefs.getInstance().getInstallationTag().startsWith("autumn"));
        // Still 12, because "abc" is not a number and the id from the first broadcast stays.
        assertEquals(12, prefs.getCampaignID());
        assertEquals(9, prefs.getChannelID());
        assertEquals("carrierX", prefs.getInstallationCarrier());
        assertEquals("_ALL_", prefs.getReferrerSource());
        // utm_medium comes after the bare "bad" part, so it is never read and the medium stays
        // null.
        assertNull(prefs.getReferrerMedium());
    }
}
