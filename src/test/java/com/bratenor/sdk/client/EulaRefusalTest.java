/*
 * Runs an engine through SdkHost and inits only a WeFiTestLevelClient, which leaves the licence
 * agreement unaccepted, so init is refused with EULA_NOT_ACCEPTED. The test then checks the reply
 * text and the client's init state. It also checks that calls still throw
 * WeFiNotInitializedException and that the engine killed the current process, as Robolectric's
 * ShadowProcess records it.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.bratenor.host.SdkHost;
import com.bratenor.sdk.common.WeANDSFResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** An init refused: the low-level client does not accept the EULA for the user, so the engine may not run. */
@RunWith(RobolectricTestRunner.class)
public class EulaRefusalTest {

    @Test
    public void initWithoutAcceptedEulaIsRefused() throws Exception {
        SdkHost host = new SdkHost().serveEngine();
        WeFiTestLevelClient low = new WeFiTestLevelClient();
        low.init(host.app, "key", host.observer(IWeFiTestLevelObserver.class));
        assertTrue(host.await(() -> host.got("onInitReply"), 60_000));
        assertEquals("onInitReply[EULA_NOT_ACCEPTED, null, The end user license agreement was not accepted]", host.callbacks.get(0));
        assertEquals(WeANDSFResults.EULA_NOT_ACCEPTED, low.getInitState());
        assertThrows(WeFiNotInitializedException.class, low::getWeFiExtendedState);
        // the engine ends its process
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
