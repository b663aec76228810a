/*
 * Defines the AT command with pid I, so the OBD library's connection can send it like any other
 * command.
 */
package xyz.cyviza.jagobd

import com.github.eltonvs.obd.command.ATCommand

class DeviceInfoCommand : ATCommand() {
    override val tag: String = "DEVICE_INFO"
    override val name: String = "Device info"
    override val mode: String = "AT"
    override val pid: String = "I"
}
