/*
 * Requests the vehicle identification number with the standard OBD-II mode 09 PID 02, logs the
 * reply and returns the processed reply text unchanged.
 */
package xyz.cyviza.jagobd

import android.util.Log
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse

class VINCommand : ObdCommand() {
    override val tag = "VIN_CODE"
    override val name = "VIN CODE"
    override val mode = "09"
    override val pid = "02"
    override val defaultUnit = ""
    override val handler: (ObdRawResponse) -> String = {
        Log.w("RawVinResponse", it.processedValue)
        it.processedValue
    }
}
