package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

class SootLevelCommand : ObdCommand() {
    override val tag = "DPF_SOOT"
    override val name = "DPF SOOT"
    override val mode = "22"
    override val pid = "042C"
    override val defaultUnit = ""
    override val handler: (ObdRawResponse) -> String = {
        Log.w("RawDpfSootResponse", it.processedValue)
        "%.1f %s".format(parseResponse(it.processedValue), defaultUnit)
    }

    /**
     * The response needs at least 10 hex characters, or substring throws; non-hex digits make
     * toInt throw.
     */
    private fun parseResponse(processedValue: String): Double {
        // Skip the response header, then read two data bytes as a 16-bit value
        val value = processedValue.substring(6)

        val value1 = value.substring(0, 2).toInt(16)
        val value2 = value.substring(2, 4).toInt(16)

        // Scale the 16-bit value to a percentage
        val result: Double = (value1 * 256 + value2) * 100 / 65535.0

        Log.w("DpfSootResult", result.toString())

        return result
    }
}
