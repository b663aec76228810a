/*
 * Runs the car app's screens against an Elm327StandIn paired through StandInHost and checks what
 * each template shows. Each test pairs one with the CarState it needs, starts a session through
 * CarHost, and waits on templates in real time. reset and disconnect clear Settings, the shared
 * BluetoothManager connection and the Elm327StandIn around every test, because these live on in
 * the JVM from one test to the next.
 */
package xyz.cyviza.jagobd

import android.bluetooth.BluetoothAdapter
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import elm327.CarState
import elm327.Elm327StandIn
import java.io.IOException
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import unnamed.InitScreen
import unnamed.MainScreen

@RunWith(RobolectricTestRunner::class)
class CarAppTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Kept so disconnect can stop it and tests can read its requests or change its car.
     */
    private var standIn: Elm327StandIn? = null

    @Before
    fun reset() {
        // Settings is static, so each test starts non-premium and with no saved car device.
        Settings.isPremium = false
        Settings.aa_device = ""
    }

    @After
    fun disconnect() {
        // BluetoothManager outlives a test, so disconnecting stops one test's connection from
        // reaching the next.
        BluetoothManager.disconnect()
        standIn?.stop()
    }

    // Pairs the stand-in with the given car and saves it as the default device
    private fun pairAsDefault(car: CarState.() -> Unit = {}) {
        // The default leaves CarState unchanged, for tests that only need a connection.
        standIn = StandInHost.pair(CarState().apply(car))
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("pref_auto_connect", StandInHost.ADDRESS).commit()
    }

    // Starts with the default device refusing to connect, until MainScreen says it retries.
    // Robolectric's shared socket throws the set exception on connect once it is closed.
    private fun startRetrying(): CarHost {
        pairAsDefault()
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInHost.ADDRESS)
        val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        shadowOf(socket).setConnectException(IOException("refused"))
        socket.close()
        // Returns only after the retry message shows, so the retry delay is already running when
        // the caller continues.
        return CarHost.start().also { host ->
            host.show { (it as? MessageTemplate)?.message.toString() == "Connection Failed. Retrying..." }
        }
    }

    // A fresh socket, with the stand-in on it, accepts the next connect
    private fun acceptConnections() {
        standIn!!.stop()
        // The reset drops the closed socket, so pair creates a new one that accepts connect.
        ShadowBluetoothDevice.reset()
        standIn = StandInHost.pair(CarState())
    }

    /**
     * Allows 60 s instead of show's default 40, because reaching the grid can include a connect.
     */
    private fun CarHost.grid() = show(60) { it is GridTemplate }

    // Opens a grid item and waits for its loaded list
    private fun CarHost.open(name: String): Template {
        grid()
        // Matched by whole title, so each name picks exactly one grid item.
        click(items().first { CarHost.describe(it) == name })
        return show(60) { it is ListTemplate && !it.isLoading }
    }

    // Each row as "title: text", spaces collapsed
    private fun rows(template: Template) = CarHost.describe(template).lines().drop(1)
        .map { it.replace(Regex("\\s+"), " ").trim() }

    @Test
    fun bluetoothOffShowsMessageWithExit() {
        standIn = StandInHost.pair(CarState())
        // Turned off after pairing, so the device exists but InitScreen finds Bluetooth disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val host = CarHost.start()
        val message = host.top().onGetTemplate() as MessageTemplate
        assertEquals("Bluetooth is not enabled.", message.message.toString())
        // Tapping Exit must finish the car app, which hasCalledFinishCarApp then confirms.
        message.actions.single { it.title.toString() == "Exit" }.onClickDelegate!!.sendClick(object : OnDoneCallback {})
        // Runs the posted click before the assertion.
        StandInHost.waitUntil { true }
        assertTrue(host.carContext.hasCalledFinishCarApp())
    }

    @Test
    fun noDefaultDeviceAsksForOne() {
        standIn = StandInHost.pair(CarState())
        val host = CarHost.start()
        // Neither aa_device nor pref_auto_connect is set, so InitScreen opens the device list.
        host.show { host.top() is BluetoothDeviceScreen }
        // One row, with the name OBDII and the address.
        assertEquals(listOf("OBDII: ${StandInHost.ADDRESS}"), host.items().map { CarHost.describe(it) })
        host.click(host.items().single())
        assertEquals(StandInHost.ADDRESS, Settings.aa_device)
        assertTrue(host.top() is MainScreen)
        host.grid()
    }

    @Test
    fun defaultDeviceConnectsAndExits() {
        pairAsDefault()
        val host = CarHost.start()
        host.show { host.top() !is InitScreen }
        assertTrue(host.top() is MainScreen)
        host.grid()
        // ATZ and ATSP0 must both have been sent by the time the grid shows.
        assertTrue(standIn!!.requests.containsAll(listOf("ATZ", "ATSP0")))
        assertEquals(listOf("Live data", "My car", "DTC's", "Exit"), host.items().map { CarHost.describe(it) })
        // Exit is the last grid item; it must disconnect and finish the car app.
        host.click(host.items().last())
        assertFalse(BluetoothManager.isConnected())
        assertTrue(host.carContext.hasCalledFinishCarApp())
    }

    @Test
    fun failedConnectRetriesAfter15Seconds() {
        val host = startRetrying()
        // Taken right after the failure message appears, so the gap checked below measures the
        // retry delay.
        val failedAt = System.currentTimeMillis()
        acceptConnections()
        // ATZ shows that the retried connect reached the new socket.
        StandInHost.waitUntil(30) { "ATZ" in standIn!!.requests }
        // More than 14 s, which leaves room for the time between the failure and failedAt.
        assertTrue(System.currentTimeMillis() - failedAt > 14_000)
        host.grid()
    }

    @Test
    fun liveDataAlternatesWithPurchasePremiumUnlessPremium() {
        pairAsDefault {
            regenActive = true; sootPercent = 42.0; distanceSinceRegenKm = 250.0
            egt1 = 280.0; egt3 = 350.5; egt4 = 612.0
        }
        val host = CarHost.start()
        // The first loaded list shows values even without premium.
        val data = host.open("Live data")
        assertEquals(listOf("Active DPF regen: Yes", "DPF soot level: 42.0", "Last completed regen: 250.0 kilometers",
            "EGT B1S1 temperature: 280.0 C°", "EGT B1S3 temperature: 350.5 C°", "EGT B1S4 temperature: 612.0 C°"), rows(data))
        // The next refresh of a non-premium session replaces every value with Purchase premium.
        val hidden = host.show { CarHost.describe(it) != CarHost.describe(data) }
        assertTrue(rows(hidden).all { it.endsWith(": Purchase premium") })
        // Premium is turned on while Live data stays open, so the next refreshes must show values.
        SettingsManager(context).enablePremium()
        SettingsManager(context).initSettings()
        // With premium, two refreshes in a row show values: a new soot level each
        var shown = hidden
        for (soot in listOf(43.0, 44.0)) {
            // The car's soot level changes before each refresh, so only a fresh reply can show the
            // new value.
            standIn!!.car.sootPercent = soot
            val before = CarHost.describe(shown)
            // Waits for a change that shows either the new soot level or the premium text, then
            // requires the soot row. A refresh that still hides values therefore fails here.
            shown = host.show { CarHost.describe(it).let { text -> text != before && ("$soot" in text || "Purchase premium" in text) } }
            assertTrue("DPF soot level: $soot" in rows(shown))
        }
    }

    @Test
    fun myCarShowsServiceDataInMiles() {
        // Set before pairing and start, so the screens read miles from the first template.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_distance_unit", "miles").commit()
        pairAsDefault { vin = "SAJAA01234C567890"; odometerKm = 123456; lastServiceKm = 3000; nextServiceKm = 12000 }
        // The expected values are the km figures in miles with the fraction dropped: 123456 km is
        // 76711.98 miles and is expected as 76711.
        assertEquals(listOf("VIN code: SAJAA01234C567890", "Odometer: 76711 miles", "Last service: 1864 miles",
            "Next service: 7456 miles"), rows(CarHost.start().open("My car")))
    }

    @Test
    fun dtcShowsCodesWithDescriptions() {
        // The car reports two stored and two pending codes. P1234 has no description in
        // res/raw/dtc.
        pairAsDefault { storedDtcs += listOf("P0133", "P0401"); pendingDtcs += listOf("P0420", "P1234") }
        // Stored codes come first as Active, then pending codes as Pending.
        assertEquals(listOf("P0133 (Active): O2 Sensor Circuit Slow Response (Bank 1 Sensor 1)",
            "P0401 (Active): Exhaust Gas Recirculation Flow Insufficient Detected",
            "P0420 (Pending): Catalyst System Efficiency Below Threshold (Bank 1)",
            "P1234 (Pending): No description found for code P1234"), rows(CarHost.start().open("DTC's")))
    }

    @Test
    fun dtcShowsNoneWhenTheCarHasNoCodes() {
        pairAsDefault()
        // A car with no codes still gives one line for each list.
        assertEquals(listOf("No active DTC's found", "No pending DTC's found"), rows(CarHost.start().open("DTC's")))
    }

    @Test
    fun endingTheSessionStopsLiveData() {
        pairAsDefault { sootPercent = 42.0 }
        val host = CarHost.start()
        host.open("Live data")
        // Destroying the car context's lifecycle ends the session as the host would.
        host.carContext.lifecycleOwner.registry.currentState = Lifecycle.State.DESTROYED
        // The exchange under way ends; then no request follows for 4 s
        var count = -1
        var since = 0L
        StandInHost.waitUntil(30) {
            if (standIn!!.requests.size != count) {
                count = standIn!!.requests.size
                since = System.currentTimeMillis()
            }
            // Passes after 4 s with no new request; after 30 s in all, it fails with Timed out.
            System.currentTimeMillis() - since > 4000
        }
    }

    @Test
    fun endingTheSessionStopsTheRetries() {
        val host = startRetrying()
        val failedAt = System.currentTimeMillis()
        // Destroyed before the device accepts connections, so any retry that still ran would now
        // succeed.
        host.carContext.lifecycleOwner.registry.currentState = Lifecycle.State.DESTROYED
        acceptConnections()
        // Waits well past the retry delay.
        StandInHost.waitUntil(30) { System.currentTimeMillis() - failedAt > 17_000 }
        // No request reached the new socket, so no retry ran after the session ended.
        assertTrue(standIn!!.requests.isEmpty())
    }
}
