/*
 * Sends mode 22 PID 2077 and turns the reply into a pressure string with one decimal.
 * Settings.pressureUnit is read on every reply.
 */
package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

class Tpms2Command : ObdCommand() {
    override val tag = "TPMS_2"
    override val name = "TPMS 2"
    override val mode = "22"
    override val pid = "2077"
    override val defaultUnit = ""
    override val handler: (ObdRawResponse) -> String = {
        Log.w("RawTpms2Response", it.processedValue)
        "%.1f %s".format(parseResponse(it.processedValue), defaultUnit)
    }

    /**
     * A reply shorter than ten characters throws StringIndexOutOfBoundsException, and non-hex
     * digits throw NumberFormatException; both propagate out of the handler.
     */
    private fun parseResponse(processedValue: String): Double {
        // Skip the response header; only the second data byte carries the pressure
        val value = processedValue.substring(6)

        val value1 = value.substring(0, 2).toInt(16)
        val value2 = value.substring(2, 4).toInt(16)

        // With "kpa", byte 64 (100) gives 137.3. Any other unit divides by 100, giving 1.373,
        // which shows as "1.4 ".
        val result = if (Settings.pressureUnit == "kpa") {
            (value2 * 1.373)
        } else {
            (value2 * 1.373) / 100
        }

        Log.w("Tpms2Result", result.toString())

        return result
    }
}
