// Stubs: the launcher of the stand-ins for the servers the SDK talks to (BackEnd, SpeedTest,
// InternetChecks, each in its own file here). The hard-coded URLs need ports 80 and 443, so one
// process serves them all: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, every request handed to
// the stand-in whose path it is. Started by stubs/start: java Stubs <server key store (PKCS12)>,
// with the store's password in STUBS_KEY_PASS. Written for this project, from the SDK's callers.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Stubs
{
    static final int HTTP_PORT = 80;
    static final int HTTPS_PORT = 443;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One stand-in: answers the requests that are its own and returns false for the others. */
    interface Part
    {
        boolean handle(HttpExchange ex) throws IOException;
    }

    public static void main(String[] args) throws Exception
    {
        List<Part> parts = List.of(new InternetChecks(), new BackEnd(), new SpeedTest());
        HttpHandler root = ex -> {
            try
            {
                boolean handled = false;
                for (Part part : parts)
                    if (handled = part.handle(ex))
                        break;
                if (!handled)
                    text(ex, 404, "no stand-in answers " + ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            catch (Throwable t)
            {
                log("error on " + ex.getRequestURI() + ": " + t);
                try
                {
                    text(ex, 500, t.toString());
                }
                catch (IOException | RuntimeException ignored)
                {
                    // the answer had started: the client sees a cut reply
                }
            }
            finally
            {
                ex.close();
            }
        };

        char[] pass = System.getenv("STUBS_KEY_PASS").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0]))
        {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 64);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : List.of(http, https))
        {
            server.createContext("/", root);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        log("listening on " + loopback.getHostAddress() + ":" + HTTP_PORT + " (http) and :" + HTTPS_PORT + " (https)");
    }

    // ---- helpers shared by the stand-ins

    static void log(String line)
    {
        System.out.println(Instant.now() + " " + line);
        System.out.flush();
    }

    static byte[] body(HttpExchange ex) throws IOException
    {
        return ex.getRequestBody().readAllBytes();
    }

    /** The body as a JSON object, or null when it is not one. */
    static JsonObject jsonBody(HttpExchange ex) throws IOException
    {
        try
        {
            JsonElement e = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** The parameters of a query string or of a form body (application/x-www-form-urlencoded). */
    static Map<String, String> params(String encoded)
    {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty())
            return map;
        for (String pair : encoded.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static Map<String, String> query(HttpExchange ex)
    {
        return params(ex.getRequestURI().getRawQuery());
    }

    /** The host the client asked for (Host header, without the port), lower case. */
    static String host(HttpExchange ex)
    {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null)
            return "";
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon)
            host = host.substring(0, colon);
        return host.toLowerCase();
    }

    static boolean isHttps(HttpExchange ex)
    {
        return ex.getLocalAddress().getPort() == HTTPS_PORT;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body == null || body.length == 0;
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty)
            try (OutputStream out = ex.getResponseBody())
            {
                out.write(body);
            }
    }

    static void text(HttpExchange ex, int code, String text) throws IOException
    {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void html(HttpExchange ex, int code, String html) throws IOException
    {
        send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** value: a JSON text, or an object Gson writes */
    static void json(HttpExchange ex, int code, Object value) throws IOException
    {
        String text = value instanceof String s ? s : GSON.toJson(value);
        send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** {"error": message} with the given status. */
    static void error(HttpExchange ex, int code, String message) throws IOException
    {
        // Google's JSON APIs, Cloud Storage among them, nest the error as an object with code and
        // message fields; this stub puts the message string directly under error.
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        json(ex, code, o);
    }
}
