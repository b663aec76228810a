// Stand-in replacement for the OBD library, which no registry serves; written from the app's
// calls only.
package com.github.eltonvs.obd.command.at

import com.github.eltonvs.obd.command.ATCommand
import com.github.eltonvs.obd.command.AdaptiveTimingMode
import com.github.eltonvs.obd.command.ObdProtocols
import com.github.eltonvs.obd.command.Switcher

class ResetAdapterCommand : ATCommand() {
    override val tag = "RESET_ADAPTER"
    override val name = "Reset OBD Adapter"
    override val mode = "AT"
    override val pid = "Z"
}

class SetEchoCommand(value: Switcher) : ATCommand() {
    override val tag = "SET_ECHO"
    override val name = "Set Echo"
    override val mode = "AT"
    override val pid = "E${value.value}"
}

class SetLineFeedCommand(value: Switcher) : ATCommand() {
    override val tag = "SET_LINE_FEED"
    override val name = "Set Line Feed"
    override val mode = "AT"
    override val pid = "L${value.value}"
}

class SetSpacesCommand(value: Switcher) : ATCommand() {
    override val tag = "SET_SPACES"
    override val name = "Set Spaces"
    override val mode = "AT"
    override val pid = "S${value.value}"
}

class SetAdaptiveTimingCommand(value: AdaptiveTimingMode) : ATCommand() {
    override val tag = "SET_ADAPTIVE_TIMING"
    override val name = "Set Adaptive Timing"
    override val mode = "AT"
    override val pid = "AT${value.value}"
}

class SelectProtocolCommand(protocol: ObdProtocols) : ATCommand() {
    override val tag = "SELECT_PROTOCOL"
    override val name = "Select Protocol"
    override val mode = "AT"
    override val pid = "SP${protocol.value}"
}
