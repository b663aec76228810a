// The host that the README's starts and the tests run the app in: Robolectric's Bluetooth with the
// ELM327 stand-in (stubs/elm327) paired, answering on the socket that the app connects.
package xyz.cyviza.jagobd

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import elm327.CarState
import elm327.Elm327StandIn
import java.time.Duration
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object StandInHost {
    /**
     * The fixed address of the paired device. Tests and starts find its row and save it as a
     * preference by this value.
     */
    const val ADDRESS = "00:1D:A5:00:00:01"
    private val SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Turns Bluetooth on, pairs the stand-in and starts it on the socket that the app's connect
     * gets (Robolectric hands all callers one socket).
     */
    fun pair(car: CarState): Elm327StandIn {
        // Both Bluetooth runtime permissions are granted, so the app's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Enabled here; a test can turn it off afterwards, as bluetoothOffShowsMessageWithExit
        // does.
        shadowOf(adapter).setEnabled(true)
        // BluetoothManager keeps the adapter of the first run in this JVM: give it this run's.
        BluetoothManager::class.java.getDeclaredField("bluetoothAdapter")
            .apply { isAccessible = true }.set(null, adapter)
        val device = adapter.getRemoteDevice(ADDRESS)
        // OBDII is the name the device lists show next to the address.
        shadowOf(device).setName("OBDII")
        // The only bonded device, so the paired lists hold exactly this one.
        shadowOf(adapter).setBondedDevices(setOf(device))
        val socket = shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT))
        // Returned so tests can change its car or read its requests afterwards.
        return Elm327StandIn(car).apply { start(socket.outputStreamSink, socket.inputStreamFeeder) }
    }

    /**
     * Runs the main looper, its clock kept with the real one, until the condition holds; fails
     * after the given seconds.
     */
    fun waitUntil(seconds: Int = 40, condition: () -> Boolean) {
        // The deadline is wall-clock time: seconds = 30 ends 30000 ms after the call.
        val end = System.currentTimeMillis() + seconds * 1000L
        // Idles once before the first check, so tasks already posted run even when the condition
        // holds at once.
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition()) {
            // Throws IllegalStateException with "Timed out" once the deadline has passed.
            check(System.currentTimeMillis() < end) { "Timed out" }
            // Sleeping 20 ms and then advancing the looper 20 ms keeps Robolectric's clock close
            // to the wall clock. Delays posted by the app, such as the retry tested in CarAppTest,
            // therefore fire in real time.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** The car state given as -Dcar.* properties; what is left out, the car doesn't report. */
    fun carFromProperties() = CarState().apply {
        // Blank properties count as absent.
        fun property(name: String) = System.getProperty("car.$name")?.takeIf { it.isNotBlank() }
        // Items are trimmed: -Dcar.egt=280, 350 gives ["280", "350"]. An absent property gives an
        // empty list.
        fun list(name: String) = property(name)?.split(",")?.map { it.trim() }.orEmpty()
        regenActive = property("regen")?.toBoolean()
        sootPercent = property("soot")?.toDouble()
        distanceSinceRegenKm = property("sinceRegen")?.toDouble()
        // EGT values fill egt1, egt3 and egt4 in that order; with fewer than three, the rest stay
        // null.
        list("egt").map { it.toDouble() }.let { egt -> egt1 = egt.getOrNull(0); egt3 = egt.getOrNull(1); egt4 = egt.getOrNull(2) }
        // Wheel indexes start at 0, so the first TPMS value goes to tpmsKpa[0].
        list("tpms").forEachIndexed { wheel, kpa -> tpmsKpa[wheel] = kpa.toDouble() }
        vin = property("vin")
        odometerKm = property("odometer")?.toInt()
        lastServiceKm = property("lastService")?.toInt()
        nextServiceKm = property("nextService")?.toInt()
        storedDtcs += list("dtcs")
        pendingDtcs += list("pending")
    }
}
