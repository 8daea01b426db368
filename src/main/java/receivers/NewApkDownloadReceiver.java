/*
 * Handles a download-completion broadcast for a self-update APK. Each broadcast first initialises
 * the app singleton, runs a shell command asking for device ownership of a fixed package, and logs
 * that package's device- and profile-owner state. Failures in those steps are only logged. Only
 * when the broadcast's download id equals the stored update reference does it mark the update
 * downloaded and open the downloaded file. Since no install step runs, it then records the status
 * as an error.
 */
package receivers;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import selfupdate.ApkDownloadedStatus;
import selfupdate.SelfUpdateManager;

public class NewApkDownloadReceiver  extends BroadcastReceiver {

    private static final String LogTag = "selfUpdate-D";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches only a stored reference that is also -1.
        long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Initialisation comes first because the file access below reaches the application context
        // through the singleton's getInstance.
        SingleWeFiApp.init(context.getApplicationContext(), new SingleServiceContext(true));
        EnginePrefs prefs = EnginePrefs.getInstance();

        try
        {
            SdkService.LOG.i(LogTag, "Dev admin request");
            // The command runs with this app's own permissions and its exit status is never read.
            // Any Throwable from starting it is caught and logged, so the update handling below
            // still runs.
            Runtime.getRuntime().exec("dpm set-device-owner com.bratenor.qlink/.DevAdminReceiver");
        }
        catch (Throwable throwable)
        {
            SdkService.LOG.i(LogTag, "throwable device owner = " + throwable.getMessage());
        }

        {
            try
            {
                DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                int apiLevel = Build.VERSION.SDK_INT;
                SdkService.LOG.i(LogTag, "is com.bratenor.qlink device owner = " + dpm.isDeviceOwnerApp("com.bratenor.qlink"));
                // isProfileOwnerApp exists only from API 21, hence the level check. The enclosing
                // catch of Throwable keeps a missing service from aborting the receiver.
                if (apiLevel >= 21) {
                    SdkService.LOG.i(LogTag, "is com.bratenor.qlink profile owner = " + dpm.isProfileOwnerApp("com.bratenor.qlink"));
                }
            }
            catch (Throwable throwable)
            {
                SdkService.LOG.i(LogTag, "throwable DevicePolicyManager = " + throwable.getMessage());
            }
        }

        if (prefs.getLastApkUpdateDownloadReference() == downloadID)
        {
            prefs.setLastApkUpdateStatus(ApkDownloadedStatus.STATUS_DOWNLOADED.name());

            DownloadManager.Query query = new DownloadManager.Query ();
            // The query has no filter, so moveToFirst only checks that the download manager holds
            // at least one download, not this one in particular.
            Cursor c = ((DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE)).query(query);

            SdkService.LOG.i(LogTag, "receive intent");
            if (c.moveToFirst())
            {
                SdkService.LOG.i(LogTag, "find data");
                try
                {
                    DownloadManager manager;
                    manager = (DownloadManager) SingleWeFiApp.getInstance ().App ().getApplicationContext().getSystemService(context.DOWNLOAD_SERVICE);
                    long fileId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Opening the stream checks that the downloaded file can be read. If the URI
                    // is missing or the file cannot be opened, control jumps to the catch and the
                    // status stays STATUS_DOWNLOADED.
                    SingleWeFiApp.getInstance ().App ().getApplicationContext().getContentResolver().openInputStream(manager.getUriForDownloadedFile(fileId));
                    SdkService.LOG.i(LogTag, "file");

                    {
                        new SelfUpdateManager ();

                        String apkShaFingerPrint = "1";
                        SdkService.LOG.i(LogTag, "sha match");
                        SdkService.LOG.i(LogTag, apkShaFingerPrint);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            SdkService.LOG.i(LogTag, "install process");
                        }

                        // No installation is performed, so the update always ends as an error
                        SdkService.LOG.i(LogTag, "not installed");
                        prefs.setLastApkUpdateStatus(ApkDownloadedStatus.STATUS_ERROR.name());
                    }

                }
                catch (Exception e)
                {
                    SdkService.LOG.i(LogTag, "exception = " + e.getMessage());
                    e.printStackTrace();
                }
            }
            c.close();
        }
    }

    private static IntentSender createIntentSender(Context context, int sessionId)
    {
        SdkService.LOG.i(LogTag, "create sender intent");
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED);
        // FLAG_IMMUTABLE is added only from API 23, where it exists. Using the session id as the
        // request code keeps senders for different sessions distinct under FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT |((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0));
        return pendingIntent.getIntentSender();
    }

    private boolean installAPK(File file, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();

        if (file.exists()) {
            try {
                // -r replaces the installed package and -d allows a lower version code. The
                // command is run through su, so it needs root.
                String cmd = "pm install -r -d " + file.getAbsolutePath();
                Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});
                // Returns true once the process ends, whatever its exit code. It returns false
                // only when the file is missing or when starting or waiting throws.
                process.waitFor();
                return true;

            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean installPackage(Context context, InputStream in) throws IOException {
        return true;
    }
}
