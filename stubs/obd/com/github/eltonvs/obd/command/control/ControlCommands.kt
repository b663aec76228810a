// Stand-in replacement for the OBD library, which no registry serves; written from the app's
// calls only.
package com.github.eltonvs.obd.command.control

import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

// Clears the stored and pending trouble codes in the car (mode 04, no pid)
class ResetTroubleCodesCommand : ObdCommand() {
    override val tag = "RESET_TROUBLE_CODES"
    override val name = "Reset Trouble Codes"
    override val mode = "04"
    override val pid = ""
}

class VINCommand : ObdCommand() {
    override val tag = "VIN"
    override val name = "Vehicle Identification Number (VIN)"
    override val mode = "09"
    override val pid = "02"

    // A CAN reply comes as a byte-count line, then "0:", "1:", ... frames. The frames are joined,
    // and the bytes after 4902 and its 1-byte count are read as ASCII.
    override val handler: (ObdRawResponse) -> String = { response ->
        val lines = response.value.split('\r', '\n').map { it.replace(" ", "") }
        val frames = if (lines.any { ':' in it }) lines.filter { ':' in it } else lines
        frames.joinToString("") { it.substringAfter(':') }
            .substringAfter("4902").drop(2)
            .chunked(2) { it.toString().toInt(16).toChar() }
            .filter { it in '!'..'~' }
            .joinToString("")
            .takeLast(17)
    }
}
