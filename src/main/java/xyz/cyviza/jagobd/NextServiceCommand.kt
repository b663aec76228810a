/*
 * Sends a mode 22 request for PID 0396 and turns the reply into a next-service distance. The reply
 * is read as a two-byte big-endian number, converted to miles if the settings ask for it, and cut
 * to a whole number.
 */
package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

class NextServiceCommand : ObdCommand() {
    override val tag: String
        get() = "NEXT_SERVICE"
    override val name: String
        get() = "Next service"
    override val mode: String
        get() = "22"
    override val pid: String
        get() = "0396"
    override val defaultUnit: String
        get() = ""
    /**
     * The result always ends in a space because defaultUnit is empty, e.g. "15000 ".
     */
    override val handler: (ObdRawResponse) -> String
        get() = {
            Log.w("RawNextServiceResponse", it.processedValue)
            parseResponse(it.processedValue).toInt().toString() + " " + defaultUnit
        }

    /**
     * The hex reply must be at least 10 characters long. A shorter or non-hex reply makes
     * substring or toInt throw.
     */
    private fun parseResponse(responseValue: String): Double {

        // Skip the 6-character response header; the value is the next two bytes
        var respValueClean = responseValue.substring(6)
        val byteA = respValueClean.substring(0, 2).toInt(16)
        val byteB = respValueClean.substring(2, 4).toInt(16)
        // For data "3A98", byteA is 58 and byteB is 152, so the value is 152 + 256 × 58 = 15000.
        var finalValue = byteB + 256.0 * byteA

        // Convert kilometres to miles
        if (Settings.distanceUnit == "miles") {
            // For example, 15000 becomes 9320.565, which the handler cuts to 9320.
            finalValue *= 0.621371
        }

        Log.w("NextServiceValue", finalValue.toString())

        return finalValue

    }
}
