/*
 * Requests a two-byte service distance with service 22, PID 0542, and returns it as a whole number
 * in kilometres, or in miles when Settings asks for them.
 */
package xyz.cyviza.jagobd

import android.util.Log

import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

class LastServiceCommand : ObdCommand() {
    override val tag = "LAST_SERVICE"
    override val name = "Last service"
    override val mode = "22"
    override val pid = "0542"
    override val defaultUnit = ""
    override val handler: (ObdRawResponse) -> String = { response ->
        Log.w("RawLastServiceResponse", response.processedValue)
        val lastServiceValue = parseResponse(response.processedValue)
        "${lastServiceValue.toInt()} $defaultUnit"
    }
    private fun parseResponse(response: String): Double {

        // Bypass parsing header
        val data = response.substring(6)

        // Extract values from the response
        val byte1 = data.substring(0, 2).toInt(16)
        // Only two data bytes are read, so the value is at most 65535 kilometres.
        val byte2 = data.substring(2, 4).toInt(16)

        val conversionFactor = 1.0 //FOR KMs
        // For example, bytes 01 F4 give 500 km or 310.7 miles, which the handler truncates to 310.
        val lastServiceValue = if (Settings.distanceUnit == "miles") {
            (byte1 * 0x1_00 + byte2) * 0.621371
        } else {
            (byte1 * 0x1_00 + byte2) * conversionFactor //Last service km
        }
        Log.w("LastServiceValue", lastServiceValue.toString())
        return lastServiceValue
    }
}
