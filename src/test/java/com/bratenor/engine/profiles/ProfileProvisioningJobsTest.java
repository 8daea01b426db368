package com.bratenor.engine.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bratenor.host.SdkHost.stub;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.impl.WfVolatileParams;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.host.HostRunner;
import com.bratenor.engine.profiles.accesspoints.BaseConnection;
import com.bratenor.engine.profiles.accesspoints.PasspointAP;
import com.bratenor.engine.profiles.authorisation.AuthorisationFetcher;
import com.bratenor.engine.profiles.profileandcredentials.ProfilesAndCredentials;
import com.bratenor.engine.profiles.profileandcredentials.ProfilesAndCredentialsHolder;
import com.bratenor.host.SdkHost;
import com.bratenor.sdk.client.WeFiClient;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.test8021x.C8021xAP;
import com.bratenor.test8021x.OpenRoamingAp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Wi-Fi profiles, premium and OpenRoaming networks from the back end, installed as suggestions. */
@RunWith(HostRunner.class)
public class ProfileProvisioningJobsTest {
    static final String CA = "-----BEGIN CERTIFICATE-----\\n"
            + "MIIBTjCB9KADAgECAghoM8U8MVxIuzAKBggqhkjOPQQDAjASMRAwDgYDVQQDEwdU\\n"
            + "ZXN0IENBMCAXDTI2MTIxNTA1MTg1M1oYDzIxMjYxMTIxMDUxODUzWjASMRAwDgYD\\n"
            + "VQQDEwdUZXN0IENBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEGUG1YkYsETGy\\n"
            + "2BR9XvWsgCczZyNKMDYOqCiD61vBy/Qv3VYogMgxPj7oWbxvDEgXtS2hCZPTF20h\\n"
            + "b7lcfy8Y4aMyMDAwHQYDVR0OBBYEFP2sMVKiFJeNy93vTpwgojawvX06MA8GA1Ud\\n"
            + "EwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSQAwRgIhAJE2vKqIKHaqr+/Plk8I9W24\\n"
            + "PvSBPgRB0d6/fIochsUzAiEA98032354U36Vs8kKCJpagbBsY3fHs2CBKQMO3iRP\\n"
            + "cgs=\\n-----END CERTIFICATE-----\\n";
    static final String PROFILES = "{\"profiles\":{\"open\":[{\"ssid\":\"Partner-Open\"}],"
            + "\"wpaPsk\":[{\"ssid\":\"Partner-Psk\",\"wpaPsk\":\"secret123\"}],"
            + "\"passpoint\":[{\"eapRealm\":\"r1\",\"realm\":\"partner.example\",\"fqdn\":\"partner.example\",\"friendlyName\":\"Partner-Passpoint\"}]},"
            + "\"credentials\":{\"eapRealms\":{\"r1\":{\"identity\":\"user\",\"password\":\"pass\",\"domainSuffixMatch\":\"partner.example\",\"caCertificate\":\"" + CA + "\"}}}}";
    static final String PREMIUM = "{\"ssid\":\"Premium-Net\",\"identity\":\"user\",\"password\":\"pass\",\"encryptionType\":\"WPA2\","
            + "\"domainSuffixMatch\":\"premium.example\",\"anonymousIdentity\":\"anon\",\"realm\":\"premium.example\",\"caCert\":\"" + CA + "\",\"priority\":5}";
    static final String PREMNET = "[" + PREMIUM + "," + PREMIUM.replace("Premium-Net", "Premium-Net2").replace("\"user\"", "\"user2\"") + "]";
    static final String ROAMING = "{\"eapUserName\":\"user\",\"eapPassword\":\"pass\",\"eapInnerMethod\":\"MS-CHAP-V2\",\"realm\":\"roaming.example\","
            + "\"fqdn\":\"roaming.example\",\"friendlyName\":\"Roaming-Net\",\"caCert\":\"" + CA + "\"}";
    static final String OPENROAMING = "[" + ROAMING + "," + ROAMING.replace("Roaming-Net", "Roaming-Net2") + "]";

    /** Starts ProfileFetchJob as JobScheduler would, and waits until it has finished. */
    static ShadowJobService runJob(SdkHost host) {
        ProfileFetchJob job = Robolectric.buildService(ProfileFetchJob.class).create().get();
        job.onStartJob(new JobParameters(null, null, ProfileFetchJob.JOB_ID, new PersistableBundle(), new Bundle(),
                null, 0, false, false, false, null, null, null));
        ShadowJobService shadow = shadowOf(job);
        assertTrue("job finished", host.await(shadow::getIsJobFinished, 60_000));
        return shadow;
    }

    static List<String> suggested(WifiManager wifi) {
        return wifi.getNetworkSuggestions().stream().map(s -> s.getPasspointConfig() != null
                ? s.getPasspointConfig().getHomeSp().getFriendlyName() : s.getSsid()).collect(Collectors.toList());
    }

    @Test
    public void profileProvisioningJobs() throws Exception {
        SdkHost host = new SdkHost().serveEngine();
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        JobScheduler scheduler = (JobScheduler) host.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        String before = stub("GET", "backend", null);
        try {
            stub("PUT", "backend/partition/partner-partition", PROFILES);
            stub("PUT", "backend/premnet", PREMNET);
            stub("PUT", "backend/openroamings", OPENROAMING);

            // automatic: the client's init schedules the profile fetch, a second after a network is up
            WeFiClient.init(host.app);
            assertTrue("init", host.await(() -> WeFiClient.getWeANDSFClient().getInitState() == WeANDSFResults.OK, 90_000));
            assertEquals(1000, shadowOf(scheduler).getPendingJob(ProfileFetchJob.JOB_ID).getMinLatencyMillis());

            // before the device is registered: no client number, so the job is put off an hour
            ShadowJobService job = runJob(host);
            assertFalse(job.getIsRescheduleNeeded());
            assertEquals(60 * 60 * 1000L, shadowOf(scheduler).getPendingJob(ProfileFetchJob.JOB_ID).getMinLatencyMillis());

            // forced, with a client number the back end never gave: the authorisation call
            // fails, so the scheduler is asked to retry
            WfVolatileParams.GetInstance().SetRegisterResults(4242, null, null, null, null);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WeFiClient.forceProfileFetch(activity);
            host.await(() -> ShadowToast.getLatestToast() != null, 10_000);
            assertEquals("Profile Fetch Started", ShadowToast.getTextOfLatestToast());
            assertEquals(0, shadowOf(scheduler).getPendingJob(ProfileFetchJob.JOB_ID).getMinLatencyMillis());
            assertTrue("fetch retried", runJob(host).getIsRescheduleNeeded());

            // once registered: the partitions' profiles installed as suggestions, one by one
            // (passpoint, open, then the WPA network last)
            WfVolatileParams.GetInstance().SetRegisterResults(0, null, null, null, null);
            EnginePrefs.getInstance().setConnectivityServerUrl("localhost");
            long[] asked = {0}; // a server talk, asked again while the last one failed
            assertTrue("registered", host.await(() -> {
                if (System.currentTimeMillis() - asked[0] > 10_000) {
                    asked[0] = System.currentTimeMillis();
                    try {
                        WeFiClient.getWeANDSFClient().triggerCacheUpdate();
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                return CoreFactory.GetCnc() != 0;
            }, 180_000));
            WeFiClient.forceProfileFetch(activity);
            assertFalse("fetch done", runJob(host).getIsRescheduleNeeded());
            WifiNetworkSuggestion last = wifi.getNetworkSuggestions().get(0);
            assertEquals("Partner-Psk", last.getSsid());
            assertEquals("secret123", last.getPassphrase());

            // the job's success has the premium and OpenRoaming workers install the new
            // back end's networks, each worker one network at a time (the shadow keeps the last
            // list added, so the second network of each shows that both went in)
            assertTrue("premium installed", host.await(() -> suggested(wifi).contains("Premium-Net2"), 120_000));
            WifiNetworkSuggestion premium = wifi.getNetworkSuggestions().get(0);
            assertEquals("premium.example", premium.getEnterpriseConfig().getDomainSuffixMatch());
            assertEquals("user2", premium.getEnterpriseConfig().getIdentity());
            SharedPreferences dates = host.app.getSharedPreferences("profiles_date", 0);
            assertTrue(dates.getLong("PREMIUM_UPDATE_DATE", 0) > 0);
            assertTrue("OpenRoaming installed", host.await(() -> suggested(wifi).contains("Roaming-Net2"), 120_000));
            assertEquals("roaming.example", wifi.getNetworkSuggestions().get(0).getPasspointConfig().getCredential().getRealm());
            assertTrue(host.await(() -> dates.getLong("OPEN_ROAMING_UPDATE_DATE", 0) > 0, 30_000));

            // the fetch in a new process, the token only in the database: the job is done once
            Field token = AuthorisationFetcher.class.getDeclaredField("authorisation");
            token.setAccessible(true);
            token.set(AuthorisationFetcher.Companion.getInstance(), null);
            // and the device registers with the new back end anew, answered without a password:
            // the premium worker's fetch fails
            host.app.getSharedPreferences("keeper", 0).edit().clear().commit();
            stub("PUT", "backend/registration", "{\"deviceId\":\"device-1\"}");
            ShadowLog.clear();
            assertFalse(runJob(host).getIsRescheduleNeeded());
            BooleanSupplier doneTwice = () -> ShadowLog.getLogsForTag("Partitions").stream()
                    .filter(l -> l.msg.startsWith("ProfileFetchJob done")).count() > 1;
            assertFalse("done twice", host.await(doneTwice, 5_000));
            assertTrue("premium fetch failed", host.await(() -> ShadowLog.getLogsForTag("PremiumNetworkWorker").stream()
                    .anyMatch(l -> l.msg.startsWith("t = ")), 60_000));
        } finally {
            stub("DELETE", "backend/registration", null);
            stub("DELETE", "backend/partition/partner-partition", null);
            com.google.gson.JsonObject state = com.google.gson.JsonParser.parseString(before).getAsJsonObject();
            stub("PUT", "backend/premnet", state.get("premnet").toString());
            stub("PUT", "backend/openroamings", state.get("openroamings").toString());
        }
    }

    /** The rules the profile fetch rests on: when it is scheduled, and how a partition's profiles are read. */
    @Test
    public void fetchRules() {
        Context app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(ProfileFetchJob.Companion.scheduleJob(app, false, 1000L));
        assertFalse("already pending", ProfileFetchJob.Companion.scheduleJob(app, false, 1000L));
        scheduler.cancelAll();
        app.getSharedPreferences("profiles_date", 0).edit().putLong("PROFILES_UPDATE_DATE", System.currentTimeMillis()).apply();
        assertFalse("updated within the day", ProfileFetchJob.Companion.scheduleJob(app, false, 1000L));
        assertTrue("forced", ProfileFetchJob.Companion.scheduleJob(app, true, 0L));
        scheduler.cancelAll();
        app.getSharedPreferences("profiles_date", 0).edit().putLong("PROFILES_UPDATE_DATE", System.currentTimeMillis() - 25 * 3600_000L).apply();
        assertTrue("a day old", ProfileFetchJob.Companion.scheduleJob(app, false, 1000L));

        // passpoint first, then open, wpaPsk, wpaEnterprise; a Passpoint profile's credentials
        // come from the fetched set, else from the saved one; bad JSON reads as no profiles
        ProfilesAndCredentials pc = ProfilesAndCredentials.Companion.fromJson(PROFILES);
        assertEquals(List.of("Partner-Passpoint", "Partner-Open", "Partner-Psk"),
                pc.getProfiles().flattened().stream().map(BaseConnection::getName).collect(Collectors.toList()));
        ProfilesAndCredentialsHolder.Companion.getInstance().reset();
        PasspointAP passpoint = pc.getProfiles().getPasspointAPS().get(0);
        assertEquals("", passpoint.getPassword());
        ProfilesAndCredentialsHolder.Companion.getInstance().getSavedProfilesAndCredentials().plusAssign(pc);
        assertEquals("pass", passpoint.getPassword());
        assertNotNull(passpoint.getParsedCaCertificate());
        assertTrue(ProfilesAndCredentials.Companion.fromJson("{\"profiles\": [").getProfiles().flattened().isEmpty());

        // an OpenRoaming or 802.1X AP described in JSON reads as described, not as the default AP
        OpenRoamingAp roaming = OpenRoamingAp.Companion.fromJson("{\"ssid\":\"Roaming-Net\",\"password\":\"pass\"}");
        assertEquals(List.of("Roaming-Net", "pass"), List.of(roaming.getSsid(), roaming.getPassword()));
        assertEquals("Enterprise-Net", C8021xAP.Companion.fromJson("{\"ssid\":\"Enterprise-Net\",\"priority\":5}").getSsid());
    }
}
