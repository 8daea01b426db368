/*
 * Checks under Robolectric that the self-update download receiver ignores the completion broadcast
 * of any other download, and that for its own download it ends with the error status even though
 * the download finished successfully. The test first fills the shadow DownloadManager and content
 * resolver with a finished download. It then sends a broadcast for a different id, stores the
 * reference, and sends the matching one.
 */
package receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;

import com.bratenor.engine.logic.EnginePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayInputStream;

import selfupdate.ApkDownloadedStatus;

/** DownloadManager's completion broadcast for the self-update APK, in a fresh app process. */
@RunWith(RobolectricTestRunner.class)
public class NewApkDownloadReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The broadcast carries only the download id, so the id is all the receiver has to tell the
     * update's download from any other.
     */
    private static Intent complete(long id) {
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }

    @Test
    public void completedUpdateDownloadIsNeverInstalled() {
        // The device's download provider holds the finished APK.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://localhost/update.apk"));
        // The shadow's enqueue supplies the id used for both the broadcast and the content URI,
        // and marking the request's shadow successful makes that download count as finished.
        long id = app.getSystemService(DownloadManager.class).enqueue(request);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // This gives the download's content URI a two-byte body, so anything that opens it reads
        // bytes instead of failing.
        shadowOf(app.getContentResolver()).registerInputStream(
                Uri.parse("content://downloads/all_downloads/" + id), new ByteArrayInputStream(new byte[]{'P', 'K'}));
        // Another download's completion leaves the update status alone.
        new NewApkDownloadReceiver().onReceive(app, complete(id + 1));
        EnginePrefs prefs = EnginePrefs.getInstance();
        // No reference has been stored yet and the broadcast carries id + 1, so nothing matches
        // and the status keeps its initial value.
        assertEquals("", prefs.getLastApkUpdateStatus());

        // The update's own download: nothing is installed, so its status ends as an error.
        prefs.setLastApkUpdateDownloadReference(id);
        // The reference must be stored before this broadcast, because the receiver compares
        // against it only when the broadcast arrives.
        new NewApkDownloadReceiver().onReceive(app, complete(id));
        // The prefs hold the status as the enum constant's name.
        assertEquals(ApkDownloadedStatus.STATUS_ERROR.name(), prefs.getLastApkUpdateStatus());
    }
}
