package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

class RequestEgtCommand : ObdCommand() {
    override val tag: String
        get() = "REQUEST_EGT"
    override val name: String
        get() = "Reguest Egt"
    override val mode: String
        get() = "01"
    override val pid: String
        get() = "78"
    override val defaultUnit: String
        get() = ""
    /**
     * Joins characters 8 to 15 with characters 17 to 26 and skips character 16. Responses shorter
     * than 27 characters throw.
     */
    override val handler: (ObdRawResponse) -> String
        get() = {
            Log.w("RawEgtResponse", it.processedValue)
            val result = it.processedValue.substring(8 until 16) + it.processedValue.substring(17 until 27)
            Log.w("EgtResult", result)
            result
        }
}
