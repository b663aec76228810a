/*
 * Writes to and empties one text file in the app's files directory, opening it by name on each
 * call so no handle stays open between calls.
 */
package unnamed

import android.content.Context
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

object Logger {
    const val LOG_FILE_NAME = "app_log.txt"

    fun writeLog(context: Context, data: String) {
        val logFile = File(context.filesDir, LOG_FILE_NAME)

        try {
            // Append mode keeps earlier lines, and use closes the writer even if a write throws.
            BufferedWriter(FileWriter(logFile, true)).use { writer ->
                writer.append(data)
                writer.appendln() // Add a newline after each appended data
            }
        } catch (e: IOException) {
            // Errors are only printed, so callers never see a logging failure.
            e.printStackTrace()
        }
    }

    fun clearLog(context: Context) {
        val logFile = File(context.filesDir, LOG_FILE_NAME)

        try {
            // Overwrites the file so it holds no content.
            logFile.writeText("")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
