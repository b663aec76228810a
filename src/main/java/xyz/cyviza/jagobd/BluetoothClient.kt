package xyz.cyviza.jagobd

import android.bluetooth.BluetoothDevice
import android.content.Context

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
}
