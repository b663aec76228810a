/*
 * Defines the AT command with pid @1, so the OBD library's connection can send it like any other
 * command.
 */
package xyz.cyviza.jagobd

import com.github.eltonvs.obd.command.ATCommand

class DeviceDescriptorCommand : ATCommand() {
    override val tag: String = "DEVICE_DESCRIPTOR"
    override val name: String = "Device descriptor"
    override val mode: String = "AT"
    override val pid: String = "@1"
}
