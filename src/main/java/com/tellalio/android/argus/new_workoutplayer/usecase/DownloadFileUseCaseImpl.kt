/*
 * Downloads a URL into a local file by streaming it through a buffer. On failure the error is
 * printed and the target file is deleted, so callers get no exception and must check whether the
 * file exists.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.utils.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class DownloadFileUseCaseImpl : DownloadFileUseCase {
    val TAG:String="DownloadFileUseCase"
    override fun downloadFile(path: String, file: File) {
        Log.d(TAG,"downloading file: "+path)
        try {
            val connection = URL(path).openConnection()
            connection.connect()

            BufferedInputStream(connection.getInputStream(), 8192).use { sourceInputStream ->
                FileOutputStream(file).use { outputStream ->
                    val data = ByteArray(1024)
                    var count = sourceInputStream.read(data)
                    // read returns -1 at end of stream; a read of zero bytes just loops again.
                    while (count >= 0) {
                        outputStream.write(data, 0, count)
                        count = sourceInputStream.read(data)
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are printed, not rethrown; a partly written file is removed from disk.
            e.printStackTrace()
            file.delete()
        }
    }
}
