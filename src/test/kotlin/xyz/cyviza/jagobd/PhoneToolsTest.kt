/*
 * Checks the phone app's secondary features: the trouble-code tab against codes set on the
 * CarState, the CSV data log written while the loop runs, the debug log screen, the about dialog
 * and the settings screen. Connected tests go through a Phone, closed by the @After step so that
 * no loop outlives its test. The rest build a single activity or call CsvLog directly. description
 * holds the text expected beside each known code.
 */
package xyz.cyviza.jagobd

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import elm327.CarState
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The phone app's trouble codes, data log, debug log, about dialog and settings. */
@RunWith(RobolectricTestRunner::class)
class PhoneToolsTest {
    private var phone: Phone? = null

    @After
    fun disconnect() {
        phone?.close()
    }

    private fun connect(car: CarState) = Phone(car).also { phone = it }

    private val description = mapOf(
        "P0133" to "O2 Sensor Circuit Slow Response (Bank 1 Sensor 1)",
        "P0401" to "Exhaust Gas Recirculation Flow Insufficient Detected",
        "P0420" to "Catalyst System Efficiency Below Threshold (Bank 1)",
    )

    @Test
    fun dtcTabReadsAndClearsCodes() {
        val phone = connect(CarState().apply {
            odometerKm = 1
            storedDtcs += listOf("P0133", "P0401")
            pendingDtcs += "P0420"
        })
        phone.tab(R.id.dtc)
        assertTrue(phone.visible(R.id.dtc_list_frame) && phone.visible(R.id.clearDTCs))
        // Stored codes show as Active and pending codes as Pending, each as code, status and
        // description on three lines.
        assertEquals(listOf("P0133\nStatus: Active\n" + description["P0133"], "P0401\nStatus: Active\n" + description["P0401"],
            "P0420\nStatus: Pending\n" + description["P0420"]), phone.dtcs())

        phone.click(R.id.clearDTCs)
        assertTrue(phone.visible(R.id.spinner))
        StandInHost.waitUntil { phone.dtcs() == listOf("No active DTC found", "No pending DTC found") }
        assertTrue("04" in phone.standIn.requests)
        StandInHost.waitUntil { !phone.visible(R.id.spinner) }
    }

    @Test
    fun dtcListShowsOneCodeUnknownCodesAndNone() {
        val phone = connect(CarState().apply {
            odometerKm = 1
            storedDtcs += "P0133"
            pendingDtcs += listOf("P0420", "P1234")
        })
        assertEquals(listOf("P0133\nStatus: Active\n" + description["P0133"], "P0420\nStatus: Pending\n" + description["P0420"],
            "P1234\nStatus: Pending\nNo description found for code P1234"), phone.dtcs())

        phone.car.storedDtcs.clear()
        phone.car.pendingDtcs.clear()
        phone.click(R.id.readDTCs)
        StandInHost.waitUntil { phone.dtcs() == listOf("No active DTC found", "No pending DTC found") }
    }

    @Test
    fun loggingWritesTheCsvFileUntilStopped() {
        val phone = connect(CarState().apply { odometerKm = 5000 })
        shadowOf(phone.activity).clickMenuItem(R.id.rec)
        assertEquals("Stop logging", phone.activity.menu!!.findItem(R.id.rec).title)
        // The log file is named by today's date in dd-MM-yyyy and lives in the app's external
        // files folder.
        val name = "JagOBD_data_log_" + LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + ".csv"
        val file = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name)
        // Two lines means the header and at least one row have been written.
        StandInHost.waitUntil { file.readLines().size >= 2 }

        shadowOf(phone.activity).clickMenuItem(R.id.rec)
        assertEquals("Start logging", phone.activity.menu!!.findItem(R.id.rec).title)
        assertEquals("Stopped logging.\nFile saved in ${file.absolutePath}.", ShadowToast.getTextOfLatestToast())
        val lines = file.readLines()
        assertEquals("time,odometer,active regen,soot,last regen,EGT 1,EGT 3,EGT 4,TPMS 1,TPMS 2,TPMS 3,TPMS 4", lines[0])
        // A row holds the time, then the readings in header order with the trailing space removed;
        // every reading the car does not report is '!DATA'.
        assertTrue(lines[1], lines[1].matches(Regex("\\d\\d:\\d\\d:\\d\\d,5000,!DATA,!DATA,!DATA,!DATA,!DATA,!DATA,!DATA,!DATA,!DATA,!DATA")))
    }

    @Test
    fun csvLogWritesRowsWithoutPadding() {
        val log = CsvLog("rows.csv", RuntimeEnvironment.getApplication())
        log.appendRow(listOf("12:00:00", "123456 ", null, "42.0 "))
        // Trailing spaces are trimmed, null becomes an empty field and each row ends with a
        // newline.
        assertEquals("12:00:00,123456,,42.0\n", File(log.path).readText())
    }

    @Test
    fun debugShowsAndSavesTheAppLog() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.debug)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DebugActivity::class.java.name, intent.component!!.className)

        val debug = Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
        val shown = debug.findViewById<TextView>(R.id.debug_text).text.toString()
        assertTrue(shown.contains("Initializing layout done"))
        debug.findViewById<View>(R.id.save).performClick()
        // The saved path is taken from the toast text, between 'Log saved in ' and the final full
        // stop.
        val saved = File(ShadowToast.getTextOfLatestToast().removePrefix("Log saved in ").removeSuffix("."))
        assertEquals(shown, saved.readText())
    }

    @Test
    fun aboutShowsTheAboutDialog() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.about)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.message_text).text.isNotBlank())
    }

    @Test
    fun settingsChangeUnitsAndTheDefaultDevice() {
        val phone = connect(CarState().apply { odometerKm = 123456 })
        assertEquals("123456 ", phone.text(R.id.data2))
        phone.tab(R.id.settings)
        val intent = shadowOf(phone.activity).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.idFrameLayout) as SettingsFragment
        val device = fragment.findPreference<ListPreference>("pref_auto_connect")!!
        // The device choice lists 'No', then each paired device by name, with the address stored
        // as the value.
        assertEquals(listOf("No", "OBDII"), device.entries.map { it.toString() })
        assertEquals(listOf("no", StandInHost.ADDRESS), device.entryValues.map { it.toString() })

        fragment.findPreference<ListPreference>("pref_distance_unit")!!.value = "miles"
        fragment.findPreference<ListPreference>("pref_pressure_unit")!!.value = "kpa"
        // Setting the preferences updates Settings at once. The labels change only after pause and
        // resume, and the reading only on a later loop pass.
        assertEquals("miles", Settings.distanceUnit)
        assertEquals("kpa", Settings.pressureUnit)
        phone.controller.pause().resume()
        assertEquals("Odometer (miles)", phone.text(R.id.label2))
        assertEquals("TPMS front left (kPa)", phone.text(R.id.labelTpms1))
        StandInHost.waitUntil { phone.text(R.id.data2) == "76711 " }
    }

    @Test
    fun settingsRestoredFromSavedStateStillMirrorUnits() {
        Settings.distanceUnit = "kilometers"
        // setup with a Bundle runs the restore path; a preference written afterwards must still
        // reach Settings.
        Robolectric.buildActivity(SettingsActivity::class.java).setup(Bundle())
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("pref_distance_unit", "miles").commit()
        assertEquals("miles", Settings.distanceUnit)
    }
}
