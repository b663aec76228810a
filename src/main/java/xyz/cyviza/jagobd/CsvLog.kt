/*
 * Appends text to one CSV file. makeHeader writes the column names, and appendRow writes each data
 * row in the same column order.
 */
package xyz.cyviza.jagobd

import android.content.Context
import java.io.File

/**
 * The data log, a CSV file in the app's external files folder, where a user can reach it.
 */
class CsvLog(filename: String, context: Context) {
    private val file = File(context.getExternalFilesDir(null), filename)
    val path: String = file.absolutePath

    fun makeHeader() {
        file.appendText(
            "time,odometer,active regen,soot,last regen,EGT 1,EGT 3,EGT 4,TPMS 1,TPMS 2,TPMS 3,TPMS 4\n"
        )
    }

    fun appendRow(row: List<String?>) {
        // Null cells become empty and every cell is trimmed. For example, ["14:05:09", null, " 42
        // "] is written as 14:05:09,,42.
        file.appendText(row.joinToString(",") { it?.trim().orEmpty() } + "\n")
    }
}
