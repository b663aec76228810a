/*
 * Writes one CSV row of readings through MainActivity's file, and only while the activity's log
 * flag is on. The argument order must match CsvLog's header, because columns are matched by
 * position, not by name.
 */
package xyz.cyviza.jagobd

import java.time.LocalTime
import java.time.format.DateTimeFormatter

suspend fun MainActivity.logRow(
    odoRet: String?,
    activeRegenRet: String?,
    sootRet: String?,
    lastRegenRet: String?,
    egt1Ret: String?,
    egt3Ret: String?,
    egt4Ret: String?,
    tpms1Ret: String?,
    tpms2Ret: String?,
    tpms3Ret: String?,
    tpms4Ret: String?,
) {
    if (log) {
        // Append current data to CSV file when logging enabled
        val currentTime = LocalTime.now()
        // Time of day only, with no date, for example 14:05:09.
        val formatter = DateTimeFormatter.ofPattern("HH:mm:ss")
        val timestamp = currentTime.format(formatter)

        // Columns are in a fixed order: time, odometer, regen, soot, last regen, three EGTs, four
        // TPMS. Null readings are passed on as they are.
        val rowData = listOf(
            timestamp,
            odoRet,
            activeRegenRet,
            sootRet,
            lastRegenRet,
            egt1Ret,
            egt3Ret,
            egt4Ret,
            tpms1Ret,
            tpms2Ret,
            tpms3Ret,
            tpms4Ret
        )
        // For example, 14:05:09 with an odometer of 12345 and every other reading null gives
        // 14:05:09,12345,,,,,,,,,, which is eleven commas for twelve columns.
        file.appendRow(rowData)
    }
}
