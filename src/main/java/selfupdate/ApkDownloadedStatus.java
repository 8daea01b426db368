/*
 * Because the status is saved by name(), renaming a constant breaks the reading of stored values.
 */
package selfupdate;

/**
 * Where the last self-update APK is; saved in the engine preferences by name().
 */
public enum ApkDownloadedStatus
{
    STATUS_NEED_TO_DOWNLOAD,
    STATUS_DOWNLOADED,
    STATUS_ERROR
}
