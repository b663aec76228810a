package xyz.cyviza.jagobd

import com.github.eltonvs.obd.command.ATCommand
import com.github.eltonvs.obd.command.Switcher

/**
 * An AT command rather than a data query. Its pid follows the switch.
 */
class SetMemoryCommand(private val value: Switcher) : ATCommand() {
    override val tag: String = "MEMORY"
    override val name: String
        get() = "Memory on/off"
    override val mode: String
        get() = "AT"
    override val pid: String
        get() = "M${value.value}"

}
