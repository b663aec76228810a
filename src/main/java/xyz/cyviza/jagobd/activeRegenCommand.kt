package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

/**
 * Custom extended class for reading Active Regeneration status
 */
class activeRegenCommand : ObdCommand() {
    override val tag = "ACTIVE_REGEN"
    override val name = "Active Regeneration"
    override val mode = "22"
    override val pid = "057B"
    override val defaultUnit = ""

    override val handler: (ObdRawResponse) -> String = { response ->
        val processedValue = response.processedValue
        Log.w("RawActiveRegenResponse", processedValue)
        val regenStatus = parseResponse(processedValue)
        "$regenStatus ${defaultUnit}"
    }

    /**
     * Parses response
     * @param processedValue Payload from controller module
     *
     * @return "Yes" if a data byte after the first 6 characters is "08", otherwise "No"
     */
    private fun parseResponse(processedValue: String): String {
        // Skips the first 6 characters before searching; substring throws if the value is shorter
        // than 6 characters.
        val responseValue = processedValue.substring(6)
        // Matches "08" only as a whole byte, so "1080" gives "No".
        val value = if (responseValue.chunked(2).contains("08")) "Yes" else "No"
        Log.w("ActiveRegenResult", value)
        return value
    }
}
