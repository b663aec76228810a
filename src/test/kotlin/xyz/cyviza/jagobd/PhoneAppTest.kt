package xyz.cyviza.jagobd

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.github.eltonvs.obd.command.ObdRawResponse
import com.github.eltonvs.obd.connection.ObdDeviceConnection
import elm327.CarState
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The phone app: start, connect, the readings of each tab and disconnect. */
@RunWith(RobolectricTestRunner::class)
class PhoneAppTest {
    private var phone: Phone? = null

    @After
    fun disconnect() {
        phone?.close()
    }

    /**
     * Records the Phone for disconnect; tests that build MainActivity directly leave it null, as
     * they never connect.
     */
    private fun connect(car: CarState, prefs: Map<String, String> = emptyMap()) =
        Phone(car, prefs = prefs).also { phone = it }

    @Test
    fun startAsksForBluetoothAndExplainsARefusal() {
        // Built without Phone, so no device is saved and the screen stays at the start text.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.start_text).visibility)
        assertEquals("Not connected", activity.findViewById<TextView>(R.id.connection_indicator).text)

        val request = shadowOf(activity).lastRequestedPermission
        val permissions = listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals(permissions, request.requestedPermissions.toList())
        val denied = PackageManager.PERMISSION_DENIED
        // Robolectric only records the request, so the refusal of both permissions is fed back by
        // hand with the request's own code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(denied, denied))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.contains("Bluetooth permissions"))
    }

    @Test
    fun bluetoothActivityListsDevicesAndReturnsThePickedAddress() {
        StandInHost.pair(CarState())
        val activity = Robolectric.buildActivity(BluetoothActivity::class.java).setup().get()
        val paired = activity.findViewById<ListView>(R.id.bt_list_p)
        assertEquals("OBDII\n" + StandInHost.ADDRESS, paired.getItemAtPosition(0))

        activity.findViewById<View>(R.id.bt_start).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.spinner).visibility)
        val found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1D:A5:00:00:02")
        // Discovery is simulated by broadcasting ACTION_FOUND by hand for a second device, which
        // must land in the found list, bt_list_d.
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        StandInHost.waitUntil { activity.findViewById<ListView>(R.id.bt_list_d).count == 1 }
        activity.findViewById<View>(R.id.bt_stop).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.spinner).visibility)

        // Picking a paired entry returns its address as device_address with RESULT_OK and closes
        // the picker.
        paired.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(StandInHost.ADDRESS, shadowOf(activity).resultIntent.getStringExtra("device_address"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun connectMenuConnectsToThePickedDevice() {
        // connect = false leaves no saved device, so nothing connects until a device comes back
        // from the menu's picker.
        val phone = Phone(CarState().apply { odometerKm = 1000 }, connect = false).also { phone = it }
        shadowOf(phone.activity).clickMenuItem(R.id.bt_connect)
        val started = shadowOf(phone.activity).nextStartedActivityForResult
        assertEquals(BluetoothActivity::class.java.name, started.intent.component!!.className)

        val picked = Intent().putExtra("device_address", StandInHost.ADDRESS)
        shadowOf(phone.activity).receiveResult(started.intent, Activity.RESULT_OK, picked)
        phone.awaitReadings()
        assertEquals("Connected", phone.text(R.id.connection_indicator))
        assertTrue(phone.activity.findViewById<View>(R.id.stop).isEnabled)
        assertFalse(phone.activity.menu!!.findItem(R.id.bt_connect).isEnabled)
        val setUp = listOf("ATZ", "ATE0", "ATM0", "ATL0", "ATS0", "AT@1", "ATI", "ATH0", "ATAT1", "ATDPN", "ATSP0")
        assertEquals(setUp, phone.standIn.requests.take(setUp.size))
        // Readings keep a trailing space, here after the 1000 km the car reports.
        assertEquals("1000 ", phone.text(R.id.data2))
    }

    @Test
    fun savedDeviceConnectsAtLaunch() {
        val phone = connect(CarState().apply { odometerKm = 2000 })
        assertEquals("Connected", phone.text(R.id.connection_indicator))
        assertEquals("2000 ", phone.text(R.id.data2))
    }

    @Test
    fun homeTabShowsLiveData() {
        val phone = connect(CarState().apply {
            odometerKm = 1
            regenActive = true
            distanceSinceRegenKm = 250.0
            egt1 = 5.5
            egt3 = 350.5
            egt4 = 612.0
        })
        // regenActive true goes out as 0x08 and reads 'Yes'; soot is left null, so that field
        // shows '!DATA'.
        phone.tab(R.id.home)
        assertTrue(phone.visible(R.id.frameLayoutEgt4))
        assertFalse(phone.visible(R.id.frameLayout2))
        assertEquals("Yes ", phone.text(R.id.active_regen_display))
        assertEquals("!DATA", phone.text(R.id.dpf_soot_display))
        // 250.0 km is sent as raw round(250 / 1.609344 * 1054.6347) and reads back in kilometres
        // as 250.0.
        assertEquals("250.0 ", phone.text(R.id.dist_last_regen_display))
        assertEquals(listOf("5.5", "350.5", "612.0"),
            listOf(R.id.egt1_temp_display, R.id.egt3_temp_display, R.id.egt4_temp_display).map { phone.text(it) })
    }

    @Test
    fun tpmsTabShowsPressuresInKpa() {
        val phone = connect(CarState().apply {
            odometerKm = 1
            tpmsKpa.indices.forEach { tpmsKpa[it] = 220.0 + 10 * it }
        }, mapOf("pref_pressure_unit" to "kpa"))
        phone.tab(R.id.tpms)
        assertTrue(phone.visible(R.id.frameLayoutTpms1))
        assertFalse(phone.visible(R.id.frameLayoutActiveRegen))
        assertEquals("TPMS front left (kPa)", phone.text(R.id.labelTpms1))
        assertEquals(listOf("219.7 ", "230.7 ", "240.3 ", "249.9 "),
            listOf(R.id.tpms1_display, R.id.tpms2_display, R.id.tpms3_display, R.id.tpms4_display).map { phone.text(it) })
    }

    @Test
    fun myCarTabShowsVinOdometerAndServiceInMiles() {
        val phone = connect(CarState().apply {
            vin = "SAJAA01234C567890"
            odometerKm = 123456
            lastServiceKm = 1000
            nextServiceKm = 16000
        }, mapOf("pref_distance_unit" to "miles"))
        phone.tab(R.id.mycar)
        assertTrue(phone.visible(R.id.frameLayout1))
        assertFalse(phone.visible(R.id.frameLayoutTpms1))
        assertEquals("Odometer (miles)", phone.text(R.id.label2))
        // Miles drop the fraction rather than round it: 16000 km is about 9941.9 miles and shows
        // 9941. 123456 km shows 76711 and 1000 km shows 621.
        assertEquals(listOf("SAJAA01234C567890", "76711 ", "621 ", "9941 "),
            listOf(R.id.data1, R.id.data2, R.id.data3, R.id.data4).map { phone.text(it) })
    }

    @Test
    fun disconnectStopsTheLoopAndResetsTheScreen() {
        val phone = connect(CarState().apply { odometerKm = 3000 })
        phone.click(R.id.stop)
        // The loop's job must have completed and BluetoothManager must report no connection before
        // the reset screen is checked. The tyre fields reset to '_._' rather than to
        // default_display.
        StandInHost.waitUntil { phone.activity.job!!.isCompleted && !BluetoothManager.isConnected() }
        assertEquals("Not connected", phone.text(R.id.connection_indicator))
        assertEquals(phone.activity.getString(R.string.default_display), phone.text(R.id.data2))
        assertEquals("_._", phone.text(R.id.tpms1_display))
        assertTrue(phone.activity.menu!!.findItem(R.id.bt_connect).isEnabled)
        assertFalse(phone.activity.findViewById<View>(R.id.stop).isEnabled)
    }

    @Test
    fun closingTheAppDisconnects() {
        val phone = connect(CarState().apply { odometerKm = 1 })
        // Taking the activity down through pause, stop and destroy must end the loop and the
        // connection without pressing stop.
        phone.controller.pause().stop().destroy()
        StandInHost.waitUntil { phone.activity.job!!.isCompleted && !BluetoothManager.isConnected() }
    }

    @Test
    fun refusedConnectionShowsTheError() {
        val phone = Phone(CarState(), connect = false).also { phone = it }
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInHost.ADDRESS)
        // Robolectric's socket refuses to connect once closed.
        device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close()
        // Goes through the menu and the picker result as in connectMenuConnectsToThePickedDevice,
        // but this attempt fails on the closed socket.
        shadowOf(phone.activity).clickMenuItem(R.id.bt_connect)
        val started = shadowOf(phone.activity).nextStartedActivityForResult.intent
        shadowOf(phone.activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("device_address", StandInHost.ADDRESS))
        StandInHost.waitUntil { phone.text(R.id.connection_indicator) == phone.activity.getString(R.string.connection_error) }
    }

    @Test
    fun readingsTheCarDoesNotReportShowNoData() {
        val phone = connect(CarState().apply { odometerKm = 1 })
        val noData = listOf(R.id.active_regen_display, R.id.dpf_soot_display, R.id.dist_last_regen_display,
            R.id.egt1_temp_display, R.id.egt3_temp_display, R.id.egt4_temp_display, R.id.tpms1_display,
            R.id.data1, R.id.data3, R.id.data4)
        assertEquals(noData.map { "!DATA" }, noData.map { phone.text(it) })
    }

    @Test
    fun nonNumericReplyReadsAsNaN() = runBlocking {
        // Two replies, one for each request, each closed by the '>' prompt; 'CAN ERROR' holds no
        // hex value, so both read as '?NaN'.
        val reply = ByteArrayInputStream("CAN ERROR\r\r>".repeat(2).toByteArray())
        BluetoothManager.obdConnection = ObdDeviceConnection(reply, ByteArrayOutputStream())
        assertEquals("?NaN", BluetoothManager.askOdo())
        assertEquals("?NaN", BluetoothClient(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInHost.ADDRESS))
            .askTpms2(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun commandsConvertToTheChosenUnits() {
        fun reply(text: String) = ObdRawResponse(text, 0)
        // The handlers read the units from Settings on each call, so switching them between calls
        // changes the next result.
        Settings.distanceUnit = "miles"
        Settings.pressureUnit = "kpa"
        // 62 DD01 is followed by 0x01E240 = 123456 km, shown as 76711 miles. The service replies
        // carry 0x01F4 = 500 km, giving 310 miles, and 0x012C = 300 km, giving 186 miles.
        assertEquals("76711 ", OdoCommand().handler(reply("62DD0101E240")))
        assertEquals("310 ", NextServiceCommand().handler(reply("62039601F4")))
        assertEquals("186 ", LastServiceCommand().handler(reply("620542012C")))
        assertEquals("1.0 ", LastRegenCommand().handler(reply("62043400000400")))
        // 0xA0 = 160, and 160 * 1.373 = 219.68 kPa, shown as 219.7 here and as 2.2 bar below.
        assertEquals("219.7 ", Tpms1Command().handler(reply("62207600A0")))
        Settings.distanceUnit = "kilometers"
        Settings.pressureUnit = "bar"
        assertEquals("123456 ", OdoCommand().handler(reply("62DD0101E240")))
        assertEquals("1.6 ", LastRegenCommand().handler(reply("62043400000400")))
        assertEquals("2.2 ", Tpms1Command().handler(reply("62207600A0")))
        // RPM is (256 * 0x1A + 0xF8) / 4 = 6904 / 4 = 1726, the usual mode 01 PID 0C formula, with
        // no trailing space.
        assertEquals("1726", RPMCommandFix().handler(reply("410C1AF8")))
    }

    @Test
    fun egtCommandJoinsTheTwoFrames() {
        val reply = ObdRawResponse("00B\r0:41781F0C8000\r1:000F41197B0000", 0)
        // The count 00B gives 11 bytes. Less 41 78, that leaves the 9 bytes 1F 0C 80 00 00 0F 41
        // 19 7B, so frame 1's two padding 00 are left out.
        assertEquals("1F0C8000000F41197B", RequestEgtCommand().handler(reply))
        // A reply cut short in its second frame
        assertEquals("1F0C8000000F4", RequestEgtCommand().handler(ObdRawResponse("00B\r0:41781F0C8000\r1:000F4", 0)))
    }
}
