/*
 * Sends the ELM327 AT H command, with the Switcher's value as its digit, to turn reply headers on
 * or off.
 */
package xyz.cyviza.jagobd

import com.github.eltonvs.obd.command.ATCommand
import com.github.eltonvs.obd.command.Switcher

class HeadersCommand(header: Switcher): ATCommand() {
    override val tag: String = "HEADER"
    override val name: String = "Set at header"
    override val mode: String = "AT"
    override val pid: String = "H${header.value}"
}
