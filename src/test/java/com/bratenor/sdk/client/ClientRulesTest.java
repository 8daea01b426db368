/*
 * Checks client behaviour that needs no running engine. WeFiHighLevelClient and
 * WeFiTestLevelClient throw WeFiNotInitializedException before init. An INVALID_CLIENT reply turns
 * later calls into WeFiInvalidClientException. Init rejects null arguments and a second init while
 * one is pending, and a refused bind frees the client for a new init. Engine replies are simulated
 * through the client's package-private m_callback, and the bind is refused by marking the engine's
 * remote action unbindable on Robolectric's shadow application.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bratenor.host.SdkHost;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import android.os.Binder;

import com.bratenor.sdk.common.IWeANDSFRemoteService;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSettingsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client's rules, with no engine: calls before init, init arguments, a refused bind. */
@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {

    @Test
    public void callsBeforeInitAreRefused() {
        WeFiHighLevelClient high = new WeFiHighLevelClient();
        assertThrows(WeFiNotInitializedException.class, high::getWeFiBasicState);
        assertThrows(WeFiNotInitializedException.class, high::getWeFiSdkServiceVersion);
        assertThrows(WeFiNotInitializedException.class, high::Unregister);
        WeFiTestLevelClient low = new WeFiTestLevelClient();
        assertThrows(WeFiNotInitializedException.class, low::getWeFiExtendedState);
        assertThrows(WeFiNotInitializedException.class, low::getMeasurementRequest);
        assertThrows(WeFiNotInitializedException.class, low::QuitWeFi);
        assertThrows(WeFiNotInitializedException.class, low::getWeANDSFSetting);
        // settings: not ready, and a change is refused
        assertFalse(low.settingChanger().isReady());
        assertFalse(low.settingChanger().setProperty(SettingsProperties.CONNECTIVITY_SERVER_URL, new WeFiSettingsData()));
    }

    @Test
    public void invalidClientFromTheEngineMakesCallsThrowIt() throws Exception {
        WeFiHighLevelClient high = new WeFiHighLevelClient();
        // what the engine calls: init OK, then INVALID_CLIENT for a request
        high.m_callback.onInitReplyBasic(new WeFiSdkClientIdentity(1), WeANDSFResults.OK, null);
        // A proxy over a bare Binder gives the client a non-null m_serviceProxy, as it would have
        // after a bind.
        high.m_serviceProxy = IWeANDSFRemoteService.Stub.asInterface(new Binder());
        high.m_callback.onRequestError(WeFiRequests.GET_WEFI_BASIC_STATE, WeANDSFResults.INVALID_CLIENT);
        // After INVALID_CLIENT, the next call throws WeFiInvalidClientException, and the
        // identity's uniqueId drops from 1 to 0.
        assertThrows(WeFiInvalidClientException.class, high::getWeFiBasicState);
        assertEquals(0, high.m_id.uniqueId());
    }

    @Test
    public void initArgumentsAndRefusedBind() throws Exception {
        SdkHost host = new SdkHost();
        WeFiHighLevelClient high = new WeFiHighLevelClient();
        // A null key or a null observer throws NullPointerException straight from init.
        assertThrows(NullPointerException.class, () -> high.init(host.app, null, host.observer(IWeFiHighLevelObserver.class)));
        assertThrows(NullPointerException.class, () -> high.init(host.app, "key", null));

        WeFiPrefsDefaults.setContext(host.app);
        // WeFiPrefsDefaults needs the context before it can give the engine's remote action name.
        // Declaring that action unbindable makes the bind to it fail.
        shadowOf(host.app).declareActionUnbindable(WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName());
        WeFiTestLevelClient low = new WeFiTestLevelClient();
        IWeFiTestLevelObserver obs = host.observer(IWeFiTestLevelObserver.class);
        low.init(host.app, "key", obs);
        // one init at a time
        assertThrows(WeFiInitInProgressException.class, () -> low.init(host.app, "key", obs));
        while (shadowOf(host.app).getNextStartedService() != null) ; // no engine here: its start is dropped
        assertTrue(host.await(() -> host.got("onInitReply"), 30_000));
        // The first logged reply carries BINDING_FAILED, no identity and the failure text.
        assertEquals("onInitReply[BINDING_FAILED, null, fail to bind service]", host.callbacks.get(0));
        // a failed bind lets a new init start
        low.init(host.app, "key", obs);
        while (shadowOf(host.app).getNextStartedService() != null) ;
        // A second logged callback shows the new init was accepted. It fails the same way, so the
        // client stays uninitialized.
        assertTrue(host.await(() -> host.callbacks.size() == 2, 30_000));
        assertThrows(WeFiNotInitializedException.class, low::getWeFiExtendedState);
    }
}
