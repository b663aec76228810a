// Stand-in replacement for the OBD library, which no registry serves; written from the app's
// calls only.
package com.github.eltonvs.obd.command

/**
 * The library strips adapter text such as SEARCHING... from processedValue; this stub leaves it
 * in.
 */
data class ObdRawResponse(val value: String, val elapsedTime: Long) {
    // The reply without spaces, line breaks and the ':' of multi-frame lines
    val processedValue: String by lazy { value.replace(Regex("[\\s:]"), "") }

    // The bytes of processedValue, two hex characters each
    val bufferedValue: IntArray by lazy {
        processedValue.chunked(2) { it.toString().toInt(16) }.toIntArray()
    }
}

class ObdResponse(
    val command: ObdCommand,
    val rawResponse: ObdRawResponse,
    val value: String,
    val unit: String,
)

class NoDataException(command: ObdCommand, response: ObdRawResponse) :
    RuntimeException("${command.name}: ${response.value}")

class NonNumericResponseException(command: ObdCommand, response: ObdRawResponse) :
    RuntimeException("${command.name}: ${response.value}")
