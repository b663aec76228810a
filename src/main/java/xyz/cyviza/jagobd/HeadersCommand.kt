package xyz.cyviza.jagobd

import com.github.eltonvs.obd.command.ATCommand
import com.github.eltonvs.obd.command.Switcher

class HeadersCommand(header: Switcher): ATCommand() {
    override val tag: String = "HEADER"
    override val name: String = "Set at header"
    override val mode: String = "AT"
    /**
     * The pid is always H0, whatever header is passed in.
     */
    override val pid: String = "H0"
}
