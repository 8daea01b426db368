/*
 * Brings a Robolectric application up as a host for the SDK. serveInterfaceTable starts a daemon
 * thread that keeps a substitute interface table current. serveEngine prepares device state and
 * registers EngineService's binder for the SDK's bind intent, and joinWifi reproduces an OS Wi-Fi
 * join. Every ServiceController built here goes into one list, so deliverStarts reuses a created
 * service instead of building a second one. await is the pump tests loop on, and observer, got and
 * last share the callbacks list and lastArgs map under the callbacks list's lock.
 */
package com.bratenor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bratenor.engine.logic.EngineService;
import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Android's side of the host, for the host example and the job tests: Robolectric stands for
 * Android, and this does what Android would, no more. It creates EngineService for the SDK's bind
 * (BIND_AUTO_CREATE) and hands its binder to that bind, delivers the service starts the SDK asks
 * for, and runs the main looper while the SDK works on its own threads.
 */
public final class SdkHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every call an observer proxy records, as method name plus rendered arguments; anything
     * reading or clearing it from outside should hold the list's own lock, as got, last and the
     * proxy do.
     */
    public final List<String> callbacks = new ArrayList<>();
    /**
     * Arguments of the latest call per method name; a later call with the same name, overloads
     * included, replaces the earlier entry.
     */
    private final Map<String, Object[]> lastArgs = new HashMap<>();
    /**
     * Every service controller built here, in build order; find searches it by exact class.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * The EngineService that serveEngine created; null until serveEngine has run.
     */
    private EngineService engine;

    /** Makes EngineService the service that the SDK's bind intent reaches. */
    public SdkHost serveEngine() {
        WeFiPrefsDefaults.setContext(app); // as the client does before it reads the defaults
        // Android names the app's process after its package; Robolectric leaves the name unset when
        // the manifest's application has meta-data, and WorkManager then takes this process for a
        // secondary one and runs no work
        app.getApplicationInfo().processName = app.getPackageName();
        // WorkManager's own provider does this at the app's start on Android
        WorkManager.initialize(app, new Configuration.Builder().build());
        // a device always has the sticky battery state
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // a device always has its ANDROID_ID (Robolectric leaves it unset)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5dc1f0a2b7e94c36");
        // Carries the remote action name read from the prefs defaults and this app's package; the
        // same intent object is used both to build the service and to register its binder.
        Intent bind = new Intent(WeFiPrefsDefaults.getInstance().engine_getMIRemoteActionName())
                .setPackage(app.getPackageName());
        // create() runs onCreate once, and the controller goes into services, so deliverStarts
        // later reuses this instance for the engine's starts.
        ServiceController<EngineService> controller = Robolectric.buildService(EngineService.class, bind).create();
        services.add(controller);
        engine = controller.get();
        // onBind is called directly, once, for the binder that every later bind with this intent
        // receives, so all the SDK's binds share it.
        IBinder binder = engine.onBind(bind);
        // From here a bindService matching this intent connects to EngineService with that binder,
        // without a second onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(app, EngineService.class), binder);
        return this;
    }

    /**
     * Serves the engine the device's interface table (/proc/net/dev on a device), whose counters
     * the speed tests sample: the interface the device is on (wlan0 on Wi-Fi, else rmnet_data0)
     * carries what this machine's loopback interface counts, where the stand-ins' traffic goes,
     * rewritten every 100 ms while the app's files last. Call it before serveEngine: the engine
     * takes a missing or empty table for good as a device without one.
     */
    public SdkHost serveInterfaceTable() {
        // The table lives in the app's cache directory; the rewriting thread watches that
        // directory and stops once it is gone.
        File table = new File(app.getCacheDir(), "net_dev");
        try {
            // The first write runs on the caller's thread, so the table already exists when
            // TrafficCounterData is pointed at it; an IOException here is rethrown unchecked.
            writeInterfaceTable(table);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Rewrites every 100 ms; any exception, a missing lo line included, is printed and ends
        // the thread for good, leaving the last table in place.
        Thread counters = new Thread(() -> {
            try {
                while (table.getParentFile().exists()) {
                    Thread.sleep(100);
                    writeInterfaceTable(table);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "device interface table");
        // A daemon thread, so it never keeps the JVM alive once the tests end.
        counters.setDaemon(true);
        counters.start();
        // Points the engine's traffic counters at this file instead of the device's own table.
        TrafficCounterData.setTableFile(table);
        return this;
    }

    /**
     * Loopback counts each byte once each way, and the engine skips an interface whose rx equals
     * its tx as a loopback: the device's rx starts 1 MiB ahead, as if received before.
     */
    private void writeInterfaceTable(File table) throws IOException {
        // Takes the counters after the colon of this machine's lo line; a machine without one
        // throws NoSuchElementException. In /proc/net/dev, field 0 is received bytes and field 8
        // is transmitted bytes.
        String[] lo = Files.readAllLines(Path.of("/proc/net/dev")).stream().filter(l -> l.trim().startsWith("lo:"))
                .findFirst().orElseThrow().split(":")[1].trim().split("\\s+");
        NetworkInfo on = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Chosen on every write from the active network, so after joinWifi the next rewrite,
        // within 100 ms, names wlan0; with no active network it names rmnet_data0.
        String itf = on != null && on.getType() == ConnectivityManager.TYPE_WIFI ? "wlan0" : "rmnet_data0";
        Path next = Path.of(table.getPath() + ".new");
        // Writes two header lines and one interface line of sixteen fields: received bytes, seven
        // zeros, transmitted bytes, seven zeros. For example, lo rx 5000 and tx 5000 give rx
        // 1053576 (5000 + 1048576) and tx 5000, so the two never match.
        Files.writeString(next, "Inter-|   Receive\n face |bytes\n " + itf + ": " + (Long.parseLong(lo[0]) + (1 << 20))
                + " 0 0 0 0 0 0 0 " + lo[8] + " 0 0 0 0 0 0 0\n");
        // Written to a sibling file and renamed atomically, so a reader sees either the old table
        // or the whole new one, never a partial write.
        Files.move(next, table.toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * The OS joins the device to a Wi-Fi network: the connection info and the active network say
     * so, and the supplicant and network state broadcasts tell the engine.
     */
    public void joinWifi(String ssid, String bssid) {
        // The connection info reports the given SSID and BSSID, a completed supplicant state and
        // the loopback address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set before the broadcasts go out, so a receiver that queries connectivity finds Wi-Fi
        // connected; it also makes the interface table name wlan0.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(net);
        // SupplicantState is cast to Parcelable so that the Parcelable overload of putExtra is
        // chosen.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
    }

    /** A call to the stand-ins' control paths (http://localhost/stub/...): what it answers. */
    public static String stub(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/stub/" + path).openConnection();
        c.setRequestMethod(method);
        // A null body sends no request body at all.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reads the whole answer as UTF-8; an HTTP error status makes getInputStream throw, so the
        // caller gets an exception instead of the error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public EngineService engine() {
        return engine;
    }

    /** An observer of the given interface that records (and prints) each callback it gets. */
    @SuppressWarnings("unchecked")
    public <T> T observer(Class<T> itf) {
        // The proxy is defined in the interface's own class loader, so it can be handed to code
        // that loaded that interface.
        return (T) Proxy.newProxyInstance(itf.getClassLoader(), new Class<?>[]{itf}, (p, m, args) -> {
            // Object's own methods are answered without recording: equals by identity, hashCode as
            // 0, toString as the text observer.
            if (m.getDeclaringClass() == Object.class)
                return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? 0 : "observer";
            // A call with no arguments renders as name(), otherwise as name plus
            // Arrays.deepToString, e.g. two arguments give name[a, b]; got relies on these two
            // forms.
            String call = m.getName() + (args == null ? "()" : Arrays.deepToString(args));
            // Both records change under the one lock, so got and last never see one without the
            // other.
            synchronized (callbacks) {
                callbacks.add(call);
                lastArgs.put(m.getName(), args);
            }
            System.out.println("callback: " + call);
            return null;
        });
    }

    /** True once a callback of that name has arrived. */
    public boolean got(String name) {
        synchronized (callbacks) {
            // Requires ( or [ right after the name, so asking for onAp does not match
            // onApListRefreshed.
            return callbacks.stream().anyMatch(c -> c.startsWith(name + "(") || c.startsWith(name + "["));
        }
    }

    /** The arguments of the last callback of that name (null if none came), e.g. to assert on its values. */
    public Object[] last(String name) {
        synchronized (callbacks) {
            // A call with no arguments is stored as null, which looks the same as no call at all.
            return lastArgs.get(name);
        }
    }

    /** Delivers each service start that the SDK requested, creating the service the first time. */
    public void deliverStarts() {
        Intent started;
        // Drains Robolectric's queue of started-service intents; each getNextStartedService call
        // removes one.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // The SDK starts the engine by its action and package, other services by class.
            Class<? extends Service> cls = started.getComponent() != null
                    ? serviceClass(started.getComponent().getClassName()) : EngineService.class;
            // Reuses the controller of a service already built, EngineService from serveEngine
            // among them, so each service class is created only once.
            ServiceController<? extends Service> controller = find(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, started).create();
                services.add(controller);
            }
            // Each start is delivered on this thread with flags 0 and start id 1.
            controller.withIntent(started).startCommand(0, 1);
        }
    }

    /** Runs the main looper and delivers service starts until the condition holds. */
    public boolean await(BooleanSupplier condition, long timeoutMillis) {
        // Uses wall-clock time, not Robolectric's clock, because the SDK's work proceeds on its
        // own threads.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStarts();
            // The condition is tested before the deadline, so it gets at least one check even with
            // a timeout of zero, and a condition true at the deadline still returns true.
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure instead of swallowing the
                // interrupt.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private ServiceController<? extends Service> find(Class<? extends Service> cls) {
        // Compares exact classes, so a subclass's controller is never returned for its parent.
        for (ServiceController<? extends Service> c : services)
            if (c.get().getClass() == cls)
                return c;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            // An unknown class name becomes an IllegalStateException; the unchecked cast assumes
            // the named class is a Service.
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
