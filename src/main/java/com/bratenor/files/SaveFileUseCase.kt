/*
 * Saves text as a file in the "files" folder of the app cache and exposes that file as a content
 * Uri for sharing. invokeWrite replaces any earlier file of the same name, while
 * invokeGetFileForShare rebuilds the same path without checking that the file exists.
 */
package com.bratenor.files

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class SaveFileUseCase {
    fun invokeWrite(context: Context, filename: String, text: String) {
        val directory = File(context.cacheDir, "files")

       if(!directory.exists()){
           directory.mkdir()
       }

        val file = File(directory, filename)

        if(file.exists()){
            file.delete()
        }

        val stream = FileOutputStream(file)
        val outputWriter = OutputStreamWriter(stream)
        outputWriter.write(text)
        outputWriter.close()
    }

    fun invokeGetFileForShare(applicationName: String, context: Context, filename: String): Uri? {
        val directory = File(context.cacheDir, "files")
        val file = File(directory, filename)
        // The authority "<applicationName>.provider" must name a declared FileProvider whose paths
        // cover this cache folder, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "${applicationName}.provider", file)
    }
}
