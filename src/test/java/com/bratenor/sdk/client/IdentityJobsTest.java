/*
 * Starts the engine through SdkHost and inits the default WeANDSFClient through WeFiClient. It
 * then sends each identity and data-collection setting and waits for its effect in EnginePrefs,
 * WfVolatileParams, session data, shared preferences, the job scheduler, the beacon table and
 * custom counters. Several steps first set the registration CNC to 4242 with SetRegisterResults: a
 * 0 afterwards shows the change forced a new registration, and a kept 4242 shows none did. backend
 * reads the JSON state the local back end keeps of devices and beacons, and counter reads a custom
 * counter. All steps share one engine and run in order.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.util.Base64;

import com.bratenor.core.impl.WfVolatileParams;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.WifiSessionDataImpl;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.MultipleInstancesHelper;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.profiles.ProfileFetchJob;
import com.bratenor.engine.statistics.StatisticsManager;
import com.bratenor.host.SdkHost;
import com.bratenor.sdk.common.ActivityOpenedEvent;
import com.bratenor.sdk.common.WeANDSFCounterOperation;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiActivityType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import conf.WfConfig;
import welbefen.database.DataModule;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Identity, attribution and data collection, through the client API to the engine. */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {

    /**
     * Fetches the whole back-end state as one JSON object; any I/O or parse error reaches the
     * caller as an IllegalStateException.
     */
    private static JsonObject backend() {
        try (InputStream in = new URL("http://localhost/stub/backend").openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Increasing by 0 leaves the counter unchanged and returns its value, so this only reads it.
     * It calls the engine's ServiceCmds directly, not the client.
     */
    private static long counter(String org, String name) {
        return ((ServiceCmds) SingleServiceContext.getInstance().cmds())
                .updateCustomCounter(org, name, WeANDSFCounterOperation.COUNTER_INCREASE, 0);
    }

    @Test
    public void identityJobs() throws Exception {
        // Engine log output goes to standard out while the test runs.
        ShadowLog.stream = System.out;
        SdkHost host = new SdkHost().serveEngine();
        WeFiClient.init(host.app);
        WeANDSFClient client = WeFiClient.getWeANDSFClient();
        assertTrue(host.await(() -> client.getInitState() == WeANDSFResults.OK, 90_000));
        EnginePrefs prefs = EnginePrefs.getInstance();
        WfVolatileParams registration = WfVolatileParams.GetInstance();
        // A nanoTime suffix makes each stored value unique to this run, so a match cannot come
        // from earlier data.
        String run = Long.toString(System.nanoTime());

        // the advertising id is stored, and a new one makes the device register again (CNC reset)
        registration.SetRegisterResults(4242, null, null, null, null);
        client.setAdId("ad-" + run);
        assertTrue("ad id stored", host.await(() -> ("ad-" + run).equals(prefs.getAdvertisingId()), 30_000));
        assertTrue("registers again for the ad id", host.await(() -> registration.GetCnc() == 0, 30_000));

        // data-collection level 3 is stored, turns off sending the advertising id, and a first
        // level other than the default makes the device register again
        registration.SetRegisterResults(4242, null, null, null, null);
        client.setDcLevel(3);
        assertTrue("data-collection level stored", host.await(() -> prefs.getDcLevel() == 3 && !prefs.getSendAdvertisingId(), 30_000));
        assertTrue("registers again for the level", host.await(() -> registration.GetCnc() == 0, 30_000));
        // At level 3 the advertising id is also missing from the session data.
        assertNull("no ad id in the session data", WifiSessionDataImpl.getSessionDataImpl().GetAdId());

        // the subscriber type lands in /wefi/preferences subscriber_type
        WeFiClient.setSubscriberType("plan-" + run);
        assertTrue("subscriber type stored", host.await(() -> ("plan-" + run).equals(
                SingleServiceContext.getInstance().cmds().getUserPlanType()), 30_000));

        // rules: an empty or unchanged ad id, the same level again and a null subscriber type change
        // nothing and force no registration (the tag below, on the same task thread, comes after them)
        registration.SetRegisterResults(4242, null, null, null, null);
        // An empty ad id, the ad id already stored, level 3 again and a null subscriber type: none
        // of these may change a stored value or reset the CNC from 4242.
        client.setAdId("");
        client.setAdId("ad-" + run);
        client.setDcLevel(3);
        WeFiClient.setSubscriberType(null);

        // the device tag is kept encrypted (with the built-in key) as the last tag
        WeFiClient.reportTag("tag-" + run);
        assertTrue("tag kept", host.await(() -> prefs.getLastTag() != null, 30_000));
        // The stored tag differs from the plain text, which shows it was encrypted.
        assertNotEquals("tag encrypted", "tag-" + run, prefs.getLastTag());
        assertEquals("ad id kept", "ad-" + run, prefs.getAdvertisingId());
        assertEquals("plan kept", "plan-" + run, SingleServiceContext.getInstance().cmds().getUserPlanType());
        assertEquals("no new registration", 4242, registration.GetCnc());

        // collecting encrypted data is turned off (on by default)
        client.setIsCollectEncrypted(false);
        assertTrue("encrypted data off", host.await(() -> !prefs.getIsCollectEncrypted(), 30_000));
        // With collection off, the session data holds no encrypted fields.
        assertNull("no encrypted fields", WifiSessionDataImpl.getSessionDataImpl().GetEncFields());
        // turned on with the server's key and URL, it is active: the session data names the key and
        // the device registers again
        WfConfig.GetInstance().SetString("/wefi/runtime/carrier/collect_encr_url", "enabled", "https://localhost/enc");
        prefs.setCollectEncryptedKey("enc-" + run);
        registration.SetRegisterResults(4242, null, null, null, null);
        client.setIsCollectEncrypted(true);
        assertTrue("encrypted data on", host.await(() -> registration.GetCnc() == 0, 30_000));
        assertEquals("encrypted data on", "enc-" + run, WifiSessionDataImpl.getSessionDataImpl().GetEncFields());

        // the secret (24 key bytes in Base64, 33 chars with the line end) is kept in AES_STORE_PREFS
        byte[] key = "my-secret-key-24-bytes!!".getBytes(StandardCharsets.US_ASCII);
        // The stored value must equal the encoded string exactly, line end included.
        String secret = Base64.encodeToString(key, Base64.DEFAULT);
        WeFiClient.setSecret(secret);
        assertTrue("secret kept", host.await(() -> secret.equals(host.app.getSharedPreferences("AES_STORE_PREFS",
                Context.MODE_PRIVATE).getString("AES_SECRET", null)), 30_000));
        // the next tag is encrypted with that secret (AES/CBC; a random first block)
        String before = prefs.getLastTag();
        WeFiClient.reportTag("tag2-" + run);
        assertTrue("tag encrypted with the secret", host.await(() -> prefs.getLastTag() != null && !prefs.getLastTag().equals(before), 30_000));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // An IV of zeros is used on purpose: in CBC a wrong IV only garbles the first decrypted
        // block, and that block is the random one. Every block after it decrypts correctly.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] plain = aes.doFinal(Base64.decode(prefs.getLastTag(), Base64.DEFAULT));
        // For tag2-<run>, the plaintext is 16 random bytes followed by the tag, so the string is
        // read from offset 16 for the rest of the length.
        assertEquals("tag encrypted with the secret", "tag2-" + run, new String(plain, 16, plain.length - 16, StandardCharsets.UTF_8));
        // a secret of another length is no key: the built-in one encrypts the next tag
        WeFiClient.setSecret("not-a-key");
        String withSecret = prefs.getLastTag();
        WeFiClient.reportTag("tag3-" + run);
        assertTrue("built-in key again", host.await(() -> prefs.getLastTag() != null && !prefs.getLastTag().equals(withSecret), 30_000));

        // the user data reaches the new back end's device record, then the profile fetch is
        // scheduled at once (the start scheduled it a second later)
        JobScheduler jobs = host.app.getSystemService(JobScheduler.class);
        // The user data carries the run id, so finding run in beDevices shows it reached the
        // device record.
        WeFiClient.setUserData("{\"user\":\"" + run + "\"}");
        assertTrue("user data on the device record", host.await(() -> backend().getAsJsonArray("beDevices").toString().contains(run), 60_000));
        // A minimum latency of 0 on the pending ProfileFetchJob means it is free to run at once.
        assertTrue("profile fetch at once", host.await(() -> jobs.getPendingJob(ProfileFetchJob.JOB_ID).getMinLatencyMillis() == 0, 30_000));

        // a queued beacon is uploaded by BeaconWorker to the ingest stand-in
        client.addBeacon("beacon-" + run, "beacon-id");
        client.addBeacon("beacon2-" + run, "beacon-id");
        assertTrue("beacons uploaded", host.await(() -> backend().getAsJsonArray("beacons").toString().contains("beacon-" + run)
                && backend().getAsJsonArray("beacons").toString().contains("beacon2-" + run), 60_000));
        assertTrue("row deleted once sent", host.await(() ->
                DataModule.getDataModuleInstance().getDatabaseInstance().getBeaconDao().read().isEmpty(), 30_000));

        // the custom counter grows by the delta
        client.updateCustomCounter("org-" + run, "bytes", 5);
        client.updateCustomCounter("org-" + run, "bytes", 7);
        assertTrue("custom counter", host.await(() -> counter("org-" + run, "bytes") == 12, 30_000));
        // the engine's own set and decrease operations on a counter
        ServiceCmds cmds = (ServiceCmds) SingleServiceContext.getInstance().cmds();
        // COUNTER_SET replaces 12 with 100 and returns 100; COUNTER_DECREASE by 30 then returns
        // 70.
        assertEquals("counter set", 100, cmds.updateCustomCounter("org-" + run, "bytes", WeANDSFCounterOperation.COUNTER_SET, 100));
        assertEquals("counter decreased", 70, cmds.updateCustomCounter("org-" + run, "bytes", WeANDSFCounterOperation.COUNTER_DECREASE, 30));

        // a statistics event from the test-level client is counted by the statistics manager
        WeFiTestLevelClient test = new WeFiTestLevelClient();
        // This client needs only the OK init state before it can send the event.
        test.init(host.app, "YOUR_PARTNER_KEY", host.observer(IWeFiTestLevelObserver.class));
        assertTrue(host.await(() -> test.getInitState() == WeANDSFResults.OK, 60_000));
        test.SendStatisticsEvent(new ActivityOpenedEvent(WeFiActivityType.ACCOUNTS_SCREEN_ACTIVITY));
        // The event is counted under StatisticsManager.INTERNAL_KEY, with StatEvent_ followed by
        // the event class name; one event gives 1.
        assertTrue("statistics event counted", host.await(() -> counter(StatisticsManager.INTERNAL_KEY, "StatEvent_ActivityOpenedEvent") == 1, 30_000));

        // the custom counter with UXT off here: the update goes out by broadcast to the instance that counts
        prefs.setWfUxtEnabledLocally(false);
        client.updateCustomCounter("org-" + run, "bytes", 3);
        assertTrue("counter by intent", host.await(() -> shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i ->
                MultipleInstancesHelper.UPDATE_CUSTOM_COUNTER_ACTION.equals(i.getAction())
                        && i.getLongExtra("count", 0) == 3), 30_000));
    }
}
