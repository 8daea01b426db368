// InternetChecks: stand-in for the sites the SDK checks the internet with, and for a captive portal
// in front of them; written for this project from the SDK's callers (dtct/ServiceDetector.java,
// dtct/generic/trns/WfToDiscovery.java, dtct/html/WfHtmlLoginPageDecoder.java,
// dtct/wispr/WfWisprDecoder.java, dtct/wispr1/trns/*, com/bratenor/net/util/WfInternetChecker.kt):
// - GET /generate_204 answers 204 with no body;
// - GET /test.html answers the caller's IP address as text (WfInternetChecker reads it so), and on
//   the vendor's patch1 hosts the verification text the SDK expects of that page;
// - the captive portal, off until a test turns it on (POST /stub/portal?mode=...): while the
//   caller has not signed in, those checks are redirected (302) to the portal on
//   captive.portal.example, which shows
//     mode=terms: a page with a form to accept the terms (no password field),
//     mode=login: a page with a user name and password form,
//     mode=wispr: a WISPr 1.0 gateway (Redirect message, login at /wispr/login, logoff);
//   a submitted form or WISPr login with a known account (POST /stub/portal?user=..&password=..)
//   signs the caller in, and the checks pass again.

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers internet connectivity checks and plays a captive portal, all from one synchronized
 * handler that returns false for requests it does not serve. The mode, accounts, signed-in caller
 * addresses, one-use form tokens and event log are shared state. POST /stub/portal changes the
 * mode, which clears sign-ins and tokens, or adds an account, and every call to it reports that
 * state as JSON. While the mode is not off, a caller whose IP is not signed in gets a 302 to the
 * portal's form or WISPr page, with the original URL in orig. A valid form post (an unused token
 * and either a known account or ticked terms) or a WISPr login adds the IP to the signed-in set,
 * after which the checks answer normally. WISPr logoff removes the IP again, and a refused form is
 * shown again with a fresh token and the reason.
 */
class InternetChecks implements Stubs.Part
{
    static final String PORTAL_HOST = "captive.portal.example";
    private static final String PORTAL = "http://" + PORTAL_HOST;
    private static final String WISPR_LOGIN = "https://" + PORTAL_HOST + "/wispr/login";
    private static final String WISPR_LOGOFF = PORTAL + "/wispr/logoff";
    /** the text of test.html on the vendor's patch1 hosts, which the SDK compares byte for byte */
    private static final String VENDOR_TEST_TEXT = "makat shemesh 4";
    private static final List<String> MODES = List.of("off", "terms", "login", "wispr");

    private String mode = "off";
    private final Map<String, String> accounts = new HashMap<>();
    /** the callers (IP addresses) signed in to the portal */
    private final Set<String> signedIn = new HashSet<>();
    /** the tokens of the portal forms shown and not yet submitted */
    private final Set<String> formTokens = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public boolean handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        boolean portalHost = Stubs.host(ex).equals(PORTAL_HOST);
        synchronized (this)
        {
            if (path.equals("/stub/portal"))
                control(ex);
            else if (portalHost && path.startsWith("/portal") && method.equals("GET"))
                Stubs.html(ex, 200, formPage(Stubs.query(ex).get("orig"), null));
            else if (portalHost && path.equals("/portal/accept") && method.equals("POST"))
                submitForm(ex, false);
            else if (portalHost && path.equals("/portal/login") && method.equals("POST"))
                submitForm(ex, true);
            else if (portalHost && path.equals("/wispr") && method.equals("GET"))
                Stubs.html(ex, 200, wisprPage(redirectXml()));
            else if (portalHost && path.equals("/wispr/login") && method.equals("POST"))
                wisprLogin(ex);
            else if (portalHost && path.equals("/wispr/logoff"))
            {
                signOut(ex);
                Stubs.html(ex, 200, wisprPage(wisprXml("LogoffReply", 130, 150, "")));
            }
            else if ((path.equals("/generate_204") || path.equals("/test.html")) && method.equals("GET"))
            {
                if (captive(ex))
                    redirectToPortal(ex);
                else if (path.equals("/generate_204"))
                    Stubs.send(ex, 204, null, null);
                else if (Stubs.host(ex).startsWith("patch1."))
                    Stubs.html(ex, 200, VENDOR_TEST_TEXT);
                else
                    Stubs.text(ex, 200, caller(ex));
            }
            else
                return false;
        }
        return true;
    }

    private static String caller(HttpExchange ex)
    {
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private boolean captive(HttpExchange ex)
    {
        return !mode.equals("off") && !signedIn.contains(caller(ex));
    }

    private void redirectToPortal(HttpExchange ex) throws IOException
    {
        String orig = (Stubs.isHttps(ex) ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        String target = (mode.equals("wispr") ? PORTAL + "/wispr" : PORTAL + "/portal") + "?orig=" + URLEncoder.encode(orig, StandardCharsets.UTF_8);
        events.add("redirected " + orig);
        ex.getResponseHeaders().set("Location", target);
        // a WISPr gateway puts its Redirect message in the intercepted reply too
        Stubs.html(ex, 302, mode.equals("wispr") ? wisprPage(redirectXml()) : "<html><body><a href=\"" + target + "\">Sign in</a></body></html>");
    }

    // ---- the portal's HTML form

    private String formPage(String orig, String message)
    {
        String token = secret();
        formTokens.add(token);
        boolean login = mode.equals("login");
        StringBuilder page = new StringBuilder("<html><head><title>Guest Wi-Fi</title></head><body>\n<h1>Guest Wi-Fi</h1>\n");
        if (message != null)
            page.append("<p class=\"error\">").append(message).append("</p>\n");
        page.append("<form method=\"post\" action=\"").append(PORTAL).append(login ? "/portal/login" : "/portal/accept").append("\">\n")
                .append("<input type=\"hidden\" name=\"token\" value=\"").append(token).append("\">\n")
                .append("<input type=\"hidden\" name=\"orig\" value=\"").append(orig == null ? "" : escape(orig)).append("\">\n");
        if (login)
            page.append("User name <input type=\"text\" name=\"username\">\nPassword <input type=\"password\" name=\"password\">\n")
                    .append("<input type=\"submit\" name=\"signin\" value=\"Sign in\">\n");
        else
            page.append("<input type=\"checkbox\" name=\"terms\" value=\"accepted\"> I accept the terms of use\n")
                    .append("<input type=\"submit\" name=\"connect\" value=\"Connect\">\n");
        return page.append("</form>\n</body></html>\n").toString();
    }

    private void submitForm(HttpExchange ex, boolean login) throws IOException
    {
        Map<String, String> form = Stubs.params(new String(Stubs.body(ex), StandardCharsets.UTF_8));
        String problem;
        if (!formTokens.remove(form.getOrDefault("token", "")))
            problem = "The page has expired, please try again.";
        else if (login && !knownAccount(form.get("username"), form.get("password")))
            problem = "Wrong user name or password.";
        else if (!login && !"accepted".equals(form.get("terms")))
            problem = "Please accept the terms of use.";
        else
            problem = null;
        if (problem != null)
        {
            events.add((login ? "login refused: " : "terms refused: ") + problem);
            Stubs.html(ex, 200, formPage(form.get("orig"), problem));
            return;
        }
        signIn(ex, login ? "signed in as " + form.get("username") : "accepted the terms");
        String orig = form.get("orig");
        if (orig != null && !orig.isEmpty())
            ex.getResponseHeaders().set("Location", orig);
        Stubs.html(ex, orig != null && !orig.isEmpty() ? 302 : 200, "<html><body><h1>You are connected.</h1></body></html>");
    }

    // ---- the WISPr gateway

    private String redirectXml()
    {
        return wisprXml("Redirect", 100, 0, "<AccessProcedure>1.0</AccessProcedure>\n<AccessLocation>stub-portal</AccessLocation>\n"
                + "<LocationName>Stub Portal</LocationName>\n<LoginURL>" + WISPR_LOGIN + "</LoginURL>\n"
                + "<AbortLoginURL>" + WISPR_LOGOFF + "</AbortLoginURL>\n");
    }

    private void wisprLogin(HttpExchange ex) throws IOException
    {
        Map<String, String> form = Stubs.params(new String(Stubs.body(ex), StandardCharsets.UTF_8));
        String user = form.get("UserName");
        if (!mode.equals("wispr"))
            Stubs.html(ex, 200, wisprPage(wisprXml("AuthenticationReply", 120, 255, "<ReplyMessage>WISPr is off</ReplyMessage>\n")));
        else if (knownAccount(user, form.get("Password")))
        {
            signIn(ex, "WISPr login as " + user);
            Stubs.html(ex, 200, wisprPage(wisprXml("AuthenticationReply", 120, 50,
                    "<ReplyMessage>Login succeeded</ReplyMessage>\n<LogoffURL>" + WISPR_LOGOFF + "</LogoffURL>\n")));
        }
        else
        {
            events.add("WISPr login refused for " + user);
            Stubs.html(ex, 200, wisprPage(wisprXml("AuthenticationReply", 120, 100,
                    "<ReplyMessage>Wrong user name or password</ReplyMessage>\n")));
        }
    }

    private static String wisprXml(String message, int messageType, int responseCode, String fields)
    {
        return "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:noNamespaceSchemaLocation=\"http://www.acmewisp.com/WISPAccessGatewayParam.xsd\">\n<" + message + ">\n"
                + fields + "<MessageType>" + messageType + "</MessageType>\n<ResponseCode>" + responseCode + "</ResponseCode>\n"
                + "</" + message + ">\n</WISPAccessGatewayParam>";
    }

    private static String wisprPage(String xml)
    {
        return "<html><head><title>Stub Portal</title></head><body>\n<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml
                + "\n-->\n<p>Sign in to use the internet.</p>\n</body></html>\n";
    }

    // ---- accounts and sign-in

    private boolean knownAccount(String user, String password)
    {
        return user != null && password != null && password.equals(accounts.get(user));
    }

    private void signIn(HttpExchange ex, String how)
    {
        signedIn.add(caller(ex));
        events.add(caller(ex) + " " + how);
    }

    private void signOut(HttpExchange ex)
    {
        signedIn.remove(caller(ex));
        events.add(caller(ex) + " signed out");
    }

    /** GET: the portal's state; POST ?mode=off|terms|login|wispr (signs everyone out) and/or ?user=&password= (an account). */
    private void control(HttpExchange ex) throws IOException
    {
        if (ex.getRequestMethod().equals("POST"))
        {
            Map<String, String> q = Stubs.query(ex);
            String newMode = q.get("mode");
            if (newMode != null && !MODES.contains(newMode))
            {
                Stubs.error(ex, 400, "mode is one of " + MODES);
                return;
            }
            if (newMode != null)
            {
                mode = newMode;
                signedIn.clear();
                formTokens.clear();
                events.add("mode " + mode);
            }
            if (q.get("user") != null)
                accounts.put(q.get("user"), q.getOrDefault("password", ""));
        }
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("mode", mode);
        state.put("accounts", accounts.keySet());
        state.put("signedIn", signedIn);
        state.put("events", events);
        Stubs.json(ex, 200, state);
    }

    private String secret()
    {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
