package xyz.cyviza.jagobd

import android.content.Context

import com.github.eltonvs.obd.command.NoDataException
import com.github.eltonvs.obd.command.NonNumericResponseException
import com.github.eltonvs.obd.command.ObdCommand

import kotlinx.coroutines.yield

import unnamed.Logger

suspend fun BluetoothClient.askTpms1(context: Context): String = askTpms(Tpms1Command(), context)

/**
 * Returns the decoded value, "?NaN" for a non-numeric reply or "!DATA" for no data; other
 * exceptions propagate to the caller. askTpms1 to askTpms4 ask through it, each with its wheel's
 * command.
 */
internal suspend fun BluetoothClient.askTpms(command: ObdCommand, context: Context): String {
    try {
        val response = this.obdConnection.run(command, delayTime = 100)
        // Mask part of the raw response (the wheel's pid) before it is written to the log
        Logger.writeLog(context, response.rawResponse.value.replace(command.pid, "XXXX"))
        Logger.writeLog(context, response.value)
        // Gives other coroutines a turn and checks for cancellation before returning.
        yield()
        return response.value
    } catch (e: NonNumericResponseException) {
        Logger.writeLog(context, "[EXCEPTION] " + e.message.toString())
        e.printStackTrace()
        return "?NaN"
    } catch (e: NoDataException) {
        e.printStackTrace()
        return "!DATA"
    }
}
