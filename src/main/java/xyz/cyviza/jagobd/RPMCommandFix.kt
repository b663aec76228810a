/*
 * Reads engine speed with mode 01, PID 0C. The handler turns two reply bytes into an integer and
 * divides it by four.
 */
package xyz.cyviza.jagobd

import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse
import com.github.eltonvs.obd.command.bytesToInt

class RPMCommandFix : ObdCommand() {
    override val tag: String
        get() = "ENGINE_RPM"
    override val name: String
        get() = "Engine RPM"
    override val mode: String
        get() = "01"
    override val pid: String
        get() = "0C"
    override val defaultUnit: String
        get() = "RPM"
    /**
     * Integer division drops the remainder, e.g. 0x1AF8 = 6904 gives 1726.
     */
    override val handler: (ObdRawResponse) -> String
        get() = {  (bytesToInt(it.bufferedValue, bytesToProcess = 2) / 4).toString() }
}
