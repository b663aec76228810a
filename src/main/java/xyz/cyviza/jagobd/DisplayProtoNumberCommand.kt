/*
 * Defines the AT command with pid DPN, so the OBD library's connection can send it and read back
 * the reply.
 */
package xyz.cyviza.jagobd

import com.github.eltonvs.obd.command.ATCommand

class DisplayProtoNumberCommand : ATCommand() {
    override val tag: String = "DISPLAY_PROTO_NUMBER"
    override val name: String = "Display protocol number"
    override val mode: String = "AT"
    override val pid: String = "DPN"
}
