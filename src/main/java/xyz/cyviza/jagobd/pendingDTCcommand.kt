/*
 * Reads pending trouble codes with OBD mode 07 and turns the raw reply into a comma-separated code
 * list. The handler logs the raw value and hands it to parseResponse. That function first strips
 * whitespace and control characters. It then gathers each message's code data by its count byte
 * and decodes every four hex characters into one letter-prefixed code.
 */
package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

/**
 * Custom extended class for reading Pending Trouble Codes
 */
class pendingDTCcommand : ObdCommand(){

    override val tag = "PENDING_TROUBLE_CODES"
    override val name = "Pending Trouble Codes"
    override val mode = "07"
    override val pid = ""
    override val defaultUnit = ""

    override val handler: (ObdRawResponse) -> String = { response ->
        Log.w("pendingDTCresponse", response.value)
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

        val rawData = response.replace(Regex("\\s"), "").replace(Regex("[\\p{C}\\s]"), "")

        val workingData = StringBuilder()

        var startIndex = 0
        var endIndex: Int
        var dtcSeq: Int

        // Each message: 2 chars, a count byte, then count * 4 chars of code data
        while (startIndex < rawData.length) {
            // The count is the hex pair at offsets 2–3 of each message. For example, "47010133"
            // gives count 1, so endIndex is 8 and "0133" is appended; a count of 0 appends nothing
            // and advances by 4.
            dtcSeq = rawData.substring(startIndex + 2, startIndex + 4).toInt(16)
            endIndex = (startIndex + 4) + (dtcSeq * 4)
            workingData.append(rawData.substring(startIndex + 4, endIndex))
            startIndex = endIndex
        }

        Log.w("workingData", workingData.toString())
        val troubleCodesList = workingData.chunked(4) { token ->
            val tmp: Int = token.first().toString().toInt(16)
            // The top two bits of the first hex digit pick the letter and its low two bits give
            // the second character, so "0133" becomes P0133 and "C123" becomes U0123.
            val b1: String = values[(tmp shr 2) and 0x3].toString()
            val b2: String = hexArray[tmp and 0x3].toString()
            val b3: CharSequence = token.drop(1)
            "$b1$b2$b3"
        }

        return troubleCodesList.joinToString(",").replace(" ", "")
    }
}
