package xyz.cyviza.jagobd

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import elm327.CarState
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * MainActivity launched with the stand-in adapter paired. With connect, the stand-in is saved as
 * the default device, so the launch connects, and the first loop pass is awaited.
 */
class Phone(val car: CarState = CarState(), connect: Boolean = true, prefs: Map<String, String> = emptyMap()) {
    val standIn = StandInHost.pair(car)
    val controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    init {
        val edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        if (connect) edit.putString("pref_auto_connect", StandInHost.ADDRESS)
        prefs.forEach { (key, value) -> edit.putString(key, value) }
        // commit writes synchronously, so the saved device and units are in place before setup
        // launches the activity.
        edit.commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        if (connect) awaitReadings()
    }

    fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    fun click(id: Int) = activity.findViewById<View>(id).performClick()

    fun tab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = id
    }

    fun dtcs() = activity.findViewById<ListView>(R.id.dtc_list_stored)
        .let { list -> (0 until list.count).map { list.getItemAtPosition(it).toString() } }

    /** Waits for a loop pass that shows the odometer and has read the trouble codes. */
    fun awaitReadings() = StandInHost.waitUntil(60) {
        // Once read, the code list is never empty, since a car without codes still gives the 'No
        // active DTC found' lines.
        text(R.id.data2) != activity.getString(R.string.default_display) && dtcs().isNotEmpty()
    }

    /** Disconnects and waits for the loop to end, so that no request reaches the next test. */
    fun close() {
        click(R.id.stop)
        StandInHost.waitUntil { activity.job?.isActive != true }
        BluetoothManager.disconnect()
        standIn.stop()
    }
}
