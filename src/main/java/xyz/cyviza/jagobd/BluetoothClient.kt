/*
 * Requests reach the adapter by one of two paths. Most methods forward straight to the
 * BluetoothManager singleton, so every client shares its single connection. The four tyre-pressure
 * reads are the exception: askTpms runs them on that shared connection itself and writes the reply
 * to the log. It also turns the library's no-data and non-numeric exceptions into marker strings.
 */
package xyz.cyviza.jagobd

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.github.eltonvs.obd.command.NoDataException
import com.github.eltonvs.obd.command.NonNumericResponseException
import com.github.eltonvs.obd.command.ObdCommand

import kotlinx.coroutines.yield

import unnamed.Logger

/**
 * The phone app's link to one adapter. The connection and the requests are BluetoothManager's;
 * this class only names the device and hands each request on.
 */
class BluetoothClient(private val device: BluetoothDevice) {
    /**
     * A getter, not a stored copy, so each request uses whatever connection BluetoothManager holds
     * at that moment, including one made after this client was built.
     */
    private val obdConnection get() = BluetoothManager.obdConnection

    suspend fun connect(context: Context) = BluetoothManager.connectToDevice(device.address)

    fun disconnect() = BluetoothManager.disconnect()

    suspend fun askActiveRegen(context: Context) = BluetoothManager.askActiveRegen()
    suspend fun askSootLevel(context: Context) = BluetoothManager.askSootLevel()
    suspend fun askLastRegen(context: Context) = BluetoothManager.askLastRegen()
    suspend fun askEgtTemp(context: Context) = BluetoothManager.askEgtTemp()
    suspend fun askVin(context: Context) = BluetoothManager.askVin()
    suspend fun askOdo(context: Context) = BluetoothManager.askOdo()
    suspend fun askLastService(context: Context) = BluetoothManager.askLastService()
    suspend fun askNextService(context: Context) = BluetoothManager.askNextService()
    suspend fun askDtc() = BluetoothManager.askDtc()
    suspend fun askPendingDTC() = BluetoothManager.askPendingDTC()
    suspend fun clearDTC() = BluetoothManager.clearDTC()

    suspend fun askTpms1(context: Context): String = askTpms(Tpms1Command(), context)
    suspend fun askTpms2(context: Context) = askTpms(Tpms2Command(), context)
    suspend fun askTpms3(context: Context) = askTpms(Tpms3Command(), context)
    suspend fun askTpms4(context: Context) = askTpms(Tpms4Command(), context)

    /**
     * Returns the decoded value, "?NaN" for a non-numeric reply or "!DATA" for no data; other
     * exceptions propagate to the caller. askTpms1 to askTpms4 ask through it, each with its wheel's
     * command.
     */
    private suspend fun askTpms(command: ObdCommand, context: Context): String {
        try {
            // Every wheel is read with the same delayTime of 100. Exceptions other than the two
            // caught below leave this method and reach the caller.
            val response = this.obdConnection.run(command, delayTime = 100)
            // Mask part of the raw response (the wheel's pid) before it is written to the log
            Logger.writeLog(context, response.rawResponse.value.replace(command.pid, "XXXX"))
            // The decoded value is logged after the masked raw reply, so each successful read
            // leaves two log lines.
            Logger.writeLog(context, response.value)
            // Gives other coroutines a turn and checks for cancellation before returning.
            yield()
            return response.value
        } catch (e: NonNumericResponseException) {
            // Only the non-numeric case goes to the app's log; a missing reply is only printed to
            // standard error.
            Logger.writeLog(context, "[EXCEPTION] " + e.message.toString())
            e.printStackTrace()
            return "?NaN"
        } catch (e: NoDataException) {
            e.printStackTrace()
            return "!DATA"
        }
    }
}
