// Stand-in replacement for the OBD library, which no registry serves; written from the app's
// calls only.
package com.github.eltonvs.obd.command

abstract class ObdCommand {
    abstract val tag: String
    abstract val name: String
    abstract val mode: String
    abstract val pid: String
    open val defaultUnit: String = ""
    open val handler: (ObdRawResponse) -> String = { it.value }

    // The text sent to the adapter, e.g. "22 042C", "03" or "AT Z"
    val requestText: String
        get() = "$mode $pid".trim()
}

// Adapter set-up commands: their replies ("OK", a version text) are not hex data
abstract class ATCommand : ObdCommand()

enum class Switcher(val value: String) { ON("1"), OFF("0") }

enum class AdaptiveTimingMode(val value: String) { OFF("0"), AUTO_1("1"), AUTO_2("2") }

enum class ObdProtocols(val value: String) { AUTO("0") }

// Reads bytes big-endian from start on (by default past the 2 reply-header bytes); -1 takes all
fun bytesToInt(bufferedValue: IntArray, start: Int = 2, bytesToProcess: Int = -1): Long {
    val bytes = bufferedValue.drop(start)
    return (if (bytesToProcess == -1) bytes else bytes.take(bytesToProcess))
        .fold(0L) { total, byte -> total * 256 + byte }
}
