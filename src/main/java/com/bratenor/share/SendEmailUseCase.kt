/*
 * Opens a chooser to send an email with gzip attachments. It builds an ACTION_SEND_MULTIPLE intent
 * and grants read and write access on each attachment URI, both to this app and to every activity
 * that resolves the intent. It then launches the chooser as a new task.
 */
package com.bratenor.share

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

class SendEmailUseCase {
    fun invokeSendEmail(
        context: Context,
        emailTo: String,
        subject: String,
        mailBody: String,
        fileUris: List<Uri?>
    ) {
        val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        sendIntent.type = "application/x-gzip"
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailTo))
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        sendIntent.putStringArrayListExtra(Intent.EXTRA_TEXT, arrayListOf(mailBody))
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        val uriList = ArrayList<Uri>()
        // Collection stops at the first null URI, and later entries are dropped even if they are
        // non-null. For example, [a, null, b] attaches only a.
        for (uri in fileUris) {
            if (uri == null)
                break
            else
                uriList.add(uri)
            context.grantUriPermission(
            context.applicationContext.packageName,
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            // The intent is resolved again for every URI, so each matching package gets the grant
            // before the user picks one in the chooser.
            val resInfoList =
                context.packageManager
                    .queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(
                    packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }
        }

        // Only the URIs gathered before any null are attached; an empty list still opens the
        // chooser.
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val intent = Intent.createChooser(sendIntent, "Send mail...")
        // Call this intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
