/*
 * Reads stored trouble codes with OBD mode 03 and returns them as a comma-separated string. The
 * handler logs the raw value and passes it to parseResponse. That function removes whitespace and
 * control characters, then walks the reply message by message, keeping only the code data named by
 * each count byte. Each four-character group is then decoded into a code such as P0133.
 */
package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

/**
 * Custom extended class for reading Stored Trouble Codes
 */
class storedDTCcommand : ObdCommand() {

    override val tag = "STORED_TROUBLE_CODES"
    override val name = "Stored Trouble Codes"
    override val mode = "03"
    override val pid = ""
    override val defaultUnit = ""

    override val handler: (ObdRawResponse) -> String = { response ->
        Log.w("troubleCodesResponse", response.value)
        "%s %s".format(parseResponse(response.value), defaultUnit)
    }

    /**
     * Parses response
     * @param response Payload from controller module
     *
     * @return comma-separated trouble codes
     */
    private fun parseResponse(response: String): String {
        val values = charArrayOf('P', 'C', 'B', 'U')
        val hexArray = "0123456789ABCDEF".toCharArray()

        val responseData = response.replace(Regex("\\s"), "").replace(Regex("[\\p{C}\\s]"), "")

        val workingData = StringBuilder()

        var startingIndex = 0
        var endIndex: Int
        var dtcSeq: Int

        // Each message: 2 chars, a count byte, then count * 4 chars of code data
        while (startingIndex < responseData.length) {
            // Each message skips two characters, reads a hex count, then takes count × 4
            // characters. For example, "43020133C123" has count 2, giving endIndex 12 and data
            // "0133C123".
            dtcSeq = responseData.substring(startingIndex + 2, startingIndex + 4).toInt(16)
            endIndex = (startingIndex + 4) + (dtcSeq * 4)
            workingData.append(responseData.substring(startingIndex + 4, endIndex))
            startingIndex = endIndex
        }

        Log.w("workingData", workingData.toString())
        val troubleCodesList = workingData.chunked(4) { token ->
            val tmp: Int = token.first().toString().toInt(16)
            // For "C123", tmp is 12: (12 shr 2) and 3 is 3, giving 'U', and 12 and 3 is 0, giving
            // '0', so the code is U0123.
            val b1: String = values[(tmp shr 2) and 0x3].toString()
            val b2: String = hexArray[tmp and 0x3].toString()
            val b3: CharSequence = token.drop(1)
            "$b1$b2$b3"
        }

        // An empty reply never enters the loop, so the result is an empty string.
        return troubleCodesList.joinToString(",").replace(" ", "")
    }
}
