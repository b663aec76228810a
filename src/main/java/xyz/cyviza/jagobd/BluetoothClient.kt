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
    internal val obdConnection get() = BluetoothManager.obdConnection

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

    suspend fun askTpms2(context: Context) = askTpms(Tpms2Command(), context)
    suspend fun askTpms3(context: Context) = askTpms(Tpms3Command(), context)
    suspend fun askTpms4(context: Context) = askTpms(Tpms4Command(), context)

    /**
     * The same request as askTpms1, for the wheel that command reads; its pid is masked in the log.
     */
    private suspend fun askTpms(command: ObdCommand, context: Context): String {
        try {
            val response = obdConnection.run(command, delayTime = 100)
            Logger.writeLog(context, response.rawResponse.value.replace(command.pid, "XXXX"))
            Logger.writeLog(context, response.value)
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
}
