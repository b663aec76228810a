/*
 * Sends a mode 22 request for PID DD01 and turns the reply into an odometer reading. The reply is
 * read as a three-byte big-endian number, converted to miles if the settings ask for it, and cut
 * to a whole number with a space added after it.
 */
package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

class OdoCommand : ObdCommand() {
    override val tag: String
        get() = "ODOMETER"
    override val name: String
        get() = "Odometer"
    override val mode: String
        get() = "22"
    override val pid: String
        get() = "DD01"
    override val defaultUnit: String
        get() = ""
    override val handler: (ObdRawResponse) -> String
        get() = {
            Log.w("RawOdometerResponse", it.processedValue)
            parseResponse(it.processedValue).toInt().toString() + " " + defaultUnit
        }

    /**
     * The hex reply must be at least 12 characters long, or substring or toInt throws.
     */
    private fun parseResponse(responseValue: String): Double {

        // Skip the 6-character response header; the value is the next three bytes
        var respValueClean = responseValue.substring(6)
        val byteA = respValueClean.substring(0, 2).toInt(16)
        val byteB = respValueClean.substring(2, 4).toInt(16)
        val byteC = respValueClean.substring(4, 6).toInt(16)
        // For data "01E240", the value is 64 + 256 × 226 + 65536 × 1 = 123456.
        var finalValue = byteC + 256.0 * byteB + 65536.0 * byteA

        // Convert kilometres to miles
        if (Settings.distanceUnit == "miles") {
            // For example, 123456 becomes about 76711.98, which the handler cuts to 76711.
            finalValue *= 0.621371
        }

        Log.w("OdometerResult", finalValue.toString())

        return finalValue

    }
}
