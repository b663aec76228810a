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
     * Joins characters 8 to 15 with characters 17 to 26 and skips character 16. A shorter response
     * gives a shorter result, which the screens show as no data.
     */
    override val handler: (ObdRawResponse) -> String
        get() = {
            Log.w("RawEgtResponse", it.processedValue)
            val result = it.processedValue.drop(8).take(8) + it.processedValue.drop(17).take(10)
            Log.w("EgtResult", result)
            result
        }
}
