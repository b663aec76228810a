/*
 * Requests a four-byte distance reading with service 22, PID 0434, and formats it to one decimal
 * place in the unit chosen in Settings.
 */
package xyz.cyviza.jagobd

import android.util.Log

import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

class LastRegenCommand : ObdCommand() {
    override val tag = "LAST_REGEN"
    override val name = "Last Regen"
    override val mode = "22"
    override val pid = "0434"
    override val defaultUnit = ""
    override val handler: (ObdRawResponse) -> String = { response ->
        Log.w("RawLastRegenResponse", response.processedValue)
        val lastregenvalue = parseResponse(response.processedValue)
        "%.1f %s".format(lastregenvalue, defaultUnit)
    }
    private fun parseResponse(response: String): Double {
        // Skips the first six hex characters, the 62 reply byte and the echoed PID, so a reply
        // shorter than 14 characters throws.
        val data = response.substring(6)
        val byte1 = data.substring(0, 2).toInt(16)
        val byte2 = data.substring(2, 4).toInt(16)
        val byte3 = data.substring(4, 6).toInt(16)
        val byte4 = data.substring(6, 8).toInt(16)
        // Combines the bytes big-endian: bytes 00 00 10 00 give 4096, which is shown as 3.9 in
        // miles or 6.3 in kilometres.
        val rawDistance = (byte1 * 0x1_0000_00 + byte2 * 0x1_00_00 + byte3 * 0x1_00 + byte4)

        val lastregenvalue = if (Settings.distanceUnit == "miles") {
            rawDistance / 1054.6347
        } else {
            // Convert to kilometers
            rawDistance / 1054.6347 * 1.609344
        }
        Log.w("LastRegenResult", lastregenvalue.toString())
        return lastregenvalue
    }
}
