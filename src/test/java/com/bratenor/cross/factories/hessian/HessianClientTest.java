/*
 * Sends real Hessian requests, from clients that WeFiHesFactory allocates, to a local back end and
 * to unreachable or silent endpoints, and checks what reaches the callback. Each call goes through
 * a helper that hands the callback's arguments to a blocking queue and waits for them, so the
 * asynchronous Send can be asserted on from the test thread. The first test runs an access request
 * and then two registrations under one session. The second maps faults, HTTP errors, non-Hessian
 * replies, refused connections, a bad URL, a timeout and a cancel to their results.
 */
package com.bratenor.cross.factories.hessian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratenor.hessian.THesResult;
import com.bratenor.hessian.WfHesClientItf;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import wefi.cl.ReqAccessV10;
import wefi.cl.ReqRegisterV10;
import wefi.cl.RequestV10;
import wefi.cl.ResAccessV10;
import wefi.cl.ResRegisterV10;

/** The Hessian client of the server talk, against the stand-ins' back end (stubs/start). */
public class HessianClientTest {

    /**
     * The access reply below is expected to name this host and the HTTPS port 443.
     */
    private static final String ENDPOINT = "https://localhost/remoting/HessianService";
    /**
     * Timeout in milliseconds given to each call; the helper waits this plus another 30 seconds,
     * so the client's own timeout fires before the test gives up.
     */
    private static final long TIMEOUT = 30000;

    /**
     * Holds one callback's arguments so the test thread can assert on them after the client's
     * thread has delivered them.
     */
    private static final class Reply {
        WfHesClientItf caller;
        THesResult result;
        Object response;
        WfUnknownItf ctx;
    }

    /**
     * An opaque context passed with each send; the helper checks the callback returns this same
     * instance.
     */
    private static final WfUnknownItf CTX = new WfUnknownItf() {
    };

    private static Reply call(String url, Object request, long timeoutMilli) throws Exception {
        // The queue carries the reply across threads; add never blocks the client's thread and
        // throws if both slots are already full.
        BlockingQueue<Reply> replies = new ArrayBlockingQueue<>(2);
        WfHesClientItf client = new WeFiHesFactory().AllocateHessianClient();
        // The method name is the request's simple class name less its first three letters, so
        // ReqAccessV10 gives AccessV10, the same form passed by hand below.
        client.Send(url, request.getClass().getSimpleName().substring(3), request, (caller, result, response, ctx) -> {
            Reply r = new Reply();
            r.caller = caller;
            r.result = result;
            r.response = response;
            r.ctx = ctx;
            replies.add(r);
        }, timeoutMilli, null, CTX);
        // poll returns null when it expires, which the assertion turns into a plain failure
        // instead of a hang.
        Reply r = replies.poll(TIMEOUT + 30000, TimeUnit.MILLISECONDS);
        assertNotNull("no answer", r);
        // The callback must name the client that sent and the context given to Send.
        assertSame(client, r.caller);
        assertSame(CTX, r.ctx);
        return r;
    }

    @Test
    public void accessThenRegisterGivesASessionAndACnc() throws Exception {
        ReqAccessV10 access = new ReqAccessV10();
        access.setCnc(0);
        access.setGroups("g1");
        Reply r = call(ENDPOINT, access, TIMEOUT);
        assertSame(THesResult.WF_HES_OK, r.result);
        ResAccessV10 session = (ResAccessV10) r.response;
        assertEquals(0, session.getError());
        assertNotNull(session.getSessionId());
        assertEquals("localhost", session.getHost());
        assertEquals(443, session.getEncryptedPort());

        // A random UUID makes the first registration new to the server, so its reply reads
        // "registered" and the repeat "registered again".
        String uuid = UUID.randomUUID().toString();
        List<Integer> cncs = new ArrayList<>();
        for (String expected : new String[] {"registered", "registered again"}) {
            ReqRegisterV10 register = new ReqRegisterV10();
            register.setSessionId(session.getSessionId());
            register.setUuid(uuid);
            register.setManuf("Maker");
            // The non-ASCII letter checks that such a model name is sent without breaking the
            // call.
            register.setModel("Model \u00e9");
            r = call(ENDPOINT, register, TIMEOUT);
            assertSame(THesResult.WF_HES_OK, r.result);
            ResRegisterV10 res = (ResRegisterV10) r.response;
            assertEquals(0, res.getError());
            assertEquals(0, res.getStatus());
            assertEquals(expected, res.getDescription());
            cncs.add(res.getCnc());
        }
        // Both registrations of one UUID must get the same client number, at least 1001; the list
        // is the failure message so the numbers show.
        assertTrue(cncs.toString(), cncs.get(0) >= 1001 && cncs.get(0).equals(cncs.get(1)));

        // a session the server does not know is answered, with the expired-session error
        ReqRegisterV10 stale = new ReqRegisterV10();
        stale.setSessionId("no-such-session");
        r = call(ENDPOINT, stale, TIMEOUT);
        assertSame(THesResult.WF_HES_OK, r.result);
        // The transport still succeeds, and the unknown session is reported inside the reply as
        // error 1.
        assertEquals(1, ((ResRegisterV10) r.response).getError());
    }

    @Test
    public void faultsHttpErrorsForeignRepliesAndSilenceAreReportedAsSuch() throws Exception {
        Reply r = call(ENDPOINT, new ReqUnknownToTheServer(), TIMEOUT); // a Hessian fault
        assertSame(THesResult.WF_HES_GENERAL_FAILURE, r.result);
        assertNull(r.response);
        // An unknown path gives an HTTP error, reported as a general failure rather than as a
        // corrupt reply.
        assertSame(THesResult.WF_HES_GENERAL_FAILURE, call("http://localhost/remoting/Nothing", new ReqAccessV10(), TIMEOUT).result);
        // A page that answers, but not in Hessian, is reported as corrupted.
        assertSame(THesResult.WF_HES_CORRUPTED, call("http://localhost/stub/portal", new ReqAccessV10(), TIMEOUT).result);
        // Nothing listens on port 1, so the refused connection is reported as a general failure.
        assertSame(THesResult.WF_HES_GENERAL_FAILURE, call("http://localhost:1/remoting/HessianService", new ReqAccessV10(), TIMEOUT).result);
        try {
            // An unparsable URL fails in Send itself with WfException, and the callback must never
            // run.
            new WeFiHesFactory().AllocateHessianClient().Send("no url", "AccessV10", new ReqAccessV10(),
                    (c, res, resp, ctx) -> fail("answered a bad URL"), TIMEOUT, null, CTX);
            fail("sent to a bad URL");
        } catch (WfException expected) {
        }

        // a server that accepts and never answers: a timeout; a cancelled call is not answered
        try (ServerSocket silent = new ServerSocket(0)) {
            // Sockets the silent server accepted, kept so they can be closed once the test is
            // done.
            List<Socket> accepted = new ArrayList<>();
            // The acceptor loops until closing the server socket makes accept throw, which ends
            // the thread; it never writes, so requests hang until their timeout.
            Thread acceptor = new Thread(() -> {
                try {
                    while (true)
                        accepted.add(silent.accept());
                } catch (Exception closed) {
                }
            });
            acceptor.start();
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/remoting/HessianService";
            List<THesResult> cancelledAnswers = new ArrayList<>();
            WfHesClientItf cancelled = new WeFiHesFactory().AllocateHessianClient();
            // The cancelled call has a 300 ms timeout, and the call below takes at least its own
            // 500 ms, so that timeout has passed and an empty answer list shows Cancel kept the
            // callback from running.
            cancelled.Send(url, "AccessV10", new ReqAccessV10(), (c, res, resp, ctx) -> cancelledAnswers.add(res), 300, null, CTX);
            cancelled.Cancel();
            assertSame(THesResult.WF_HES_TIMEOUT, call(url, new ReqAccessV10(), 500).result);
            assertEquals(new ArrayList<THesResult>(), cancelledAnswers);
            // Closing the listener unblocks accept so the acceptor can be joined, and the accepted
            // client sockets are then closed.
            silent.close();
            acceptor.join(TIMEOUT);
            for (Socket s : accepted)
                s.close();
        }
    }

    /** A request class the back end has no handler for. */
    public static class ReqUnknownToTheServer extends RequestV10 {
        private static final long serialVersionUID = 1L;
    }
}
