/*
 * Holds one Bluetooth RFCOMM link to an ELM327-style OBD adapter and answers vehicle queries over
 * it. connectToDevice closes any earlier socket, opens a new one to the given address, wraps its
 * streams in an ObdDeviceConnection and runs the adapter setup in initELM. The query functions
 * need that first successful connect, since reading the lateinit obdConnection before then throws.
 * Each query runs one command on Dispatchers.IO and returns its value string, "?NaN" for a
 * non-numeric reply or "!DATA" for no data. Socket, streams, connection and flag are shared with
 * no locking, so calls must not overlap.
 */
package xyz.cyviza.jagobd

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.util.Log
import com.github.eltonvs.obd.command.AdaptiveTimingMode
import com.github.eltonvs.obd.command.NoDataException
import com.github.eltonvs.obd.command.NonNumericResponseException
import com.github.eltonvs.obd.command.ObdProtocols
import com.github.eltonvs.obd.command.Switcher
import com.github.eltonvs.obd.command.at.ResetAdapterCommand
import com.github.eltonvs.obd.command.at.SelectProtocolCommand
import com.github.eltonvs.obd.command.at.SetAdaptiveTimingCommand
import com.github.eltonvs.obd.command.at.SetEchoCommand
import com.github.eltonvs.obd.command.at.SetLineFeedCommand
import com.github.eltonvs.obd.command.at.SetSpacesCommand
import com.github.eltonvs.obd.command.control.ResetTroubleCodesCommand
import com.github.eltonvs.obd.command.control.VINCommand
import com.github.eltonvs.obd.connection.ObdDeviceConnection
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Lint's permission check is suppressed here, so holding the Bluetooth permissions before calling
 * into this object is left to the caller.
 */
@SuppressLint("MissingPermission","DefaultLocale")
object BluetoothManager {

    /**
     * Read once, when the object is first used; it is null on a device without Bluetooth, and
     * every entry point then reports failure or false.
     */
    private var bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    /**
     * Always the socket of the latest connect attempt, stored before connect() so the finally
     * block can close it.
     */
    private var bluetoothSocket: BluetoothSocket? = null
    /**
     * Both streams are assigned only after socket.connect() succeeds and are handed straight to
     * the ObdDeviceConnection.
     */
    private lateinit var inputStream: InputStream
    private lateinit var outputStream: OutputStream

    // ObdDeviceConnection object for ELM auto-configuration
    internal lateinit var obdConnection: ObdDeviceConnection


    /**
     * Tracks whether the RFCOMM socket connected, not whether adapter setup finished; only
     * connectToDevice and disconnect change it.
     */
    private var isConnected = false

    // Reset and configure the ELM adapter
    private suspend fun initELM(){
        // Reset comes first so the settings after it start from the adapter's fresh state, and it
        // gets twice the wait of the rest. There are 11 commands, so setup takes at least 1000 +
        // 10 × 500 = 6000 ms, plus the 1000 ms delay in connectToDevice.
        obdConnection.run(ResetAdapterCommand(), delayTime = 1000) // wait 1s
        // Echo is turned off before the other commands, so their replies do not repeat the sent
        // text.
        obdConnection.run(SetEchoCommand(Switcher.OFF), delayTime = 500)
        obdConnection.run(SetMemoryCommand(Switcher.OFF), delayTime = 500)
        obdConnection.run(SetLineFeedCommand(Switcher.OFF), delayTime = 500)
        obdConnection.run(SetSpacesCommand(Switcher.OFF), delayTime = 500)
        obdConnection.run(DeviceDescriptorCommand(), delayTime = 500)
        obdConnection.run(DeviceInfoCommand(), delayTime = 500)
        obdConnection.run(HeadersCommand(Switcher.OFF), delayTime = 500)
        obdConnection.run(SetAdaptiveTimingCommand(AdaptiveTimingMode.AUTO_1), delayTime = 500)
        obdConnection.run(DisplayProtoNumberCommand(), delayTime = 500)
        // Protocol selection runs last, after the response format has been set.
        obdConnection.run(SelectProtocolCommand(ObdProtocols.AUTO), delayTime = 500)
    }

    // Connect to BT ELM
    suspend fun connectToDevice(deviceAddress: String): Boolean {
        // If the device doesn't support Bluetooth or it's disabled
        if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled) {
            // Returns without touching any existing socket or the connected flag.
            Log.e("BluetoothManager", "Bluetooth is disabled or not available.")
            return false
        }

        // Becomes true only once socket connect, stream setup, initELM and the trailing delay all
        // finish without an exception.
        var connectionSuccess = false

        try {
            Log.d("BluetoothManager", "Connecting to: $deviceAddress")

            // getRemoteDevice throws IllegalArgumentException for a malformed address, and only
            // IOException is caught below, so that exception reaches the caller.
            val device = bluetoothAdapter?.getRemoteDevice(deviceAddress)

            // Device found
            if (device != null) {
                Log.d("BluetoothManager", "Device found: ${device.name}, attempting to connect...")

                // Closing existing socket
                bluetoothSocket?.close()
                // Cleared before the new attempt, so any failure below leaves it false and the
                // finally block closes the new socket.
                isConnected = false

                // RFCOMM configuration
                val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
                // Stored before connect() so a throwing connect still leaves this socket where
                // finally can close it.
                bluetoothSocket = socket
                // Blocks until the link is up or throws IOException; unlike the query functions
                // this does not switch dispatcher, so it blocks the caller's thread.
                socket.connect()

                // RFCOMM connected, setup variables
                isConnected = true
                Log.d("BluetoothManager", "Connected successfully to: ${device.name}")

                // Streams for adapter <-> Bluetooth
                inputStream = socket.inputStream
                outputStream = socket.outputStream

                // ObdDeviceConnection ELM327 init
                obdConnection = ObdDeviceConnection(inputStream, outputStream)

                // ELM config
                initELM()
                // Extra settling time after the last setup command before success is reported.
                delay(1000)

                connectionSuccess = true
            } else {
                Log.e("BluetoothManager", "Device not found: $deviceAddress")
            }

        } catch (e: IOException) {
            // Unexpected error
            Log.e("BluetoothManager", "Failed to connect: ${e.message}")
            // connectionSuccess is still false here, so the function returns false.
            e.printStackTrace()
        } finally {
            // Cleanly close
            if (!isConnected) {
                // This closes the socket of this attempt, which is stored before connect().
                bluetoothSocket?.close()
                // Only logged when the flag is false, so a socket that connected stays open.
                Log.d("BluetoothManager", "Socket closed due to unsuccessful connection")
            }
        }

        return connectionSuccess
    }


    // Check if bluetooth enabled
    @SuppressLint("MissingPermission")
    fun isBluetoothEnabled(): Boolean {
        // A missing adapter reads as disabled.
        return bluetoothAdapter?.isEnabled ?: false
    }

    /**
     * Only the socket is closed; obdConnection and the streams keep their old references until the
     * next connect replaces them.
     */
    fun disconnect() {
        try {
            bluetoothSocket?.close()
            // If close() throws, this line is skipped and the flag keeps its previous value.
            isConnected = false
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Reports the flag only; a link dropped by the remote side is not noticed here.
     */
    fun isConnected(): Boolean {
        return isConnected
    }
    suspend fun askVin(): String {
        return withContext(Dispatchers.IO) {
            try {
                // useCache = true lets the connection answer from a stored result for this command
                // instead of asking the adapter again; VIN is the only query here that does so.
                val vinResult = obdConnection.run(VINCommand(), useCache = true, delayTime = 100)
                Log.w("VinResult", "${vinResult.value}")
                // Lets cancellation take effect after the blocking exchange; a cancelled caller
                // gets CancellationException and the value is dropped.
                yield()
                return@withContext vinResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                // Failures become marker strings instead of exceptions; other exceptions, such as
                // IOException from a closed socket, still reach the caller.
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }

    /**
     * Same pattern as askVin but never cached, so every call queries the adapter.
     */
    suspend fun askOdo(): String {
        return withContext(Dispatchers.IO) {
            try {
                val odoResult = obdConnection.run(OdoCommand(), useCache = false, delayTime = 100)
                yield()
                return@withContext odoResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    suspend fun askLastService(): String {
        return withContext(Dispatchers.IO) {
            try {
                val lastServiceResult = obdConnection.run(LastServiceCommand(), useCache = false, delayTime = 100)
                yield()
                return@withContext lastServiceResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    suspend fun askNextService(): String {
        return withContext(Dispatchers.IO) {
            try {
                val nextServiceResult = obdConnection.run(NextServiceCommand(), useCache = false, delayTime = 100)
                yield()
                return@withContext nextServiceResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    /**
     * This and the next three queries wait 500 ms per command instead of 100 ms.
     */
    suspend fun askActiveRegen(): String {
        return withContext(Dispatchers.IO) {
            try {
                val activeRegenResult = obdConnection.run(activeRegenCommand(), useCache = false, delayTime = 500)
                yield()
                return@withContext activeRegenResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    suspend fun askSootLevel(): String {
        return withContext(Dispatchers.IO) {
            try {
                val sootLevelResult = obdConnection.run(SootLevelCommand(), useCache = false, delayTime = 500)
                yield()
                return@withContext sootLevelResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    suspend fun askLastRegen(): String {
        return withContext(Dispatchers.IO) {
            try {
                val lastRegenResult = obdConnection.run(LastRegenCommand(), useCache = false, delayTime = 500)
                yield()
                return@withContext lastRegenResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    suspend fun askEgtTemp(): String {
        return withContext(Dispatchers.IO) {
            try {
                val egtResult = obdConnection.run(RequestEgtCommand(), useCache = false, delayTime = 500)
                yield()
                return@withContext egtResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    /**
     * The raw stored-code reply is logged before being returned unparsed.
     */
    suspend fun askDtc(): String {
        return withContext(Dispatchers.IO) {
            try {
                val dtcResult = obdConnection.run(storedDTCcommand(), useCache = false, delayTime = 100)
                Log.w("DTC", "${dtcResult.value}")
                yield()
                return@withContext dtcResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    /**
     * Same as askDtc but for pending codes, logged under its own tag.
     */
    suspend fun askPendingDTC(): String {
        return withContext(Dispatchers.IO) {
            try {
                val pdtcResult = obdConnection.run(pendingDTCcommand(), useCache = false, delayTime = 100)
                Log.w("pendingDTC", "${pdtcResult.value}")
                yield()
                return@withContext pdtcResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
    /**
     * Sends the clear-trouble-codes command to the vehicle every call, with no cache, and returns
     * the adapter's reply text.
     */
    suspend fun clearDTC(): String {
        return withContext(Dispatchers.IO) {
            try {
                val clearDTCResult = obdConnection.run(ResetTroubleCodesCommand(), useCache = false, delayTime = 100)
                Log.w("ResetDTC", "${clearDTCResult.value}")
                yield()
                return@withContext clearDTCResult.value
            } catch (e: NonNumericResponseException) {
                e.printStackTrace()
                return@withContext "?NaN"
            } catch (e: NoDataException) {
                e.printStackTrace()
                return@withContext "!DATA"
            }
        }
    }
}
