/*
 * Downloads a self-update package described by a SelfUpdateResponse and checks the downloaded file
 * afterwards. checkForUpdates first rejects a response with no usable URL. It then records the
 * URL, a need-to-download status and the expected checksum in EnginePrefs. Next it enqueues a
 * background download with the system DownloadManager and stores the returned reference id in the
 * same prefs. isSha256Match is the later step: it hashes a downloaded file and compares the result
 * with the checksum that checkForUpdates saved, so it can only match after that value has been
 * stored.
 */
package selfupdate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SelfUpdateManager {

    /**
     * Failures inside the try block, such as a request the DownloadManager rejects or a missing
     * download service, are logged and printed rather than thrown to the caller.
     */
    public void checkForUpdates(@Nullable SelfUpdateResponse updateResponse) {
        SdkService.LOG.i("selfUpdate-D", "checkForUpdates");
        EnginePrefs enginePrefs = EnginePrefs.getInstance();

        if (!shouldDownloadNewVersion(updateResponse, enginePrefs)) {
            SdkService.LOG.i("selfUpdate-D", "should not download new build");
            return;
        }

        try {
            String url = updateResponse.getUpdateUrl();
            if (TextUtils.isEmpty(url)) {
                SdkService.LOG.i("selfUpdate-D", "update url is empty");
                return;
            }

            // Prefs are written before the download is enqueued, so a failed enqueue still leaves
            // the URL, the checksum and the need-to-download status recorded.
            enginePrefs.setLastApkUpdateUrl(url);
            enginePrefs.setLastApkUpdateStatus(ApkDownloadedStatus.STATUS_NEED_TO_DOWNLOAD.name());
            enginePrefs.setLastApkSha256(updateResponse.getSha256());

            SdkService.LOG.i("selfUpdate-D", "set prefs");

            if (url == null || url.isEmpty()) {
                return;
            }

            //Create request for android download manager
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return;
            }
            // The guessed name is used both as the destination file in the public Downloads
            // directory and as the download title.
            String fileName = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // The system notification is hidden, yet the download still appears in the Downloads
            // UI.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setTitle(fileName);
            request.setVisibleInDownloadsUi(true);

            DownloadManager downloadManager = (DownloadManager) SingleWeFiApp.getInstance().App().getSystemService(Context.DOWNLOAD_SERVICE);
            // The enqueue id is saved so the download can be looked up later through the same
            // DownloadManager.
            long refId = downloadManager.enqueue(request);
            enginePrefs.setLastApkUpdateDownloadReference(refId);
            SdkService.LOG.i("selfUpdate-D", "apk downloaded");

        } catch (Throwable e) {
            SdkService.LOG.i("selfUpdate-D", "throwable = e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Hashes the file with MD5 and compares the lowercase hex digest to the stored checksum with a
     * case-sensitive equals, so a missing stored value or an uppercase one never matches; a
     * hashing or read error also gives false.
     */
    public boolean isSha256Match(File downloadedFile) {
        try {
            EnginePrefs enginePrefs = EnginePrefs.getInstance();
            MessageDigest md = MessageDigest.getInstance("MD5");
            String checksum = getFileChecksum(md, downloadedFile);
            String md5 = enginePrefs.getLastApkSha256();
            return checksum.equals(md5);
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean shouldDownloadNewVersion(@Nullable SelfUpdateResponse updateResponse, @NonNull EnginePrefs enginePrefs) {
        // A URL made only of whitespace counts as absent here.
        return updateResponse != null && updateResponse.getUpdateUrl() != null && (!updateResponse.getUpdateUrl().trim().isEmpty());
    }

    private String getFileChecksum(MessageDigest digest, File file) throws IOException {
        //Get file input stream for reading the file content
        FileInputStream fis = new FileInputStream(file);

        //Create byte array to read data in chunks
        byte[] byteArray = new byte[1024];
        int bytesCount;

        //Read file data and update in message digest
        while ((bytesCount = fis.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        }

        //close the stream; We don't need it now.
        fis.close();

        //Get the hash's bytes
        byte[] bytes = digest.digest();

        //Convert the bytes to a hexadecimal string
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Adding 0x100 makes every byte produce three hex digits, and substring(1) keeps the
            // last two with any leading zero: byte 0x0A becomes 0x10A, then "10a", then "0a".
            sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

}
