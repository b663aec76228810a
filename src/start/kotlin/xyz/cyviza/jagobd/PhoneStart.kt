// The phone app's start (README): MainActivity in Robolectric, with the stand-in adapter paired and
// saved as the default device and the car state from -Dcar.* properties. It prints the status and
// what each tab then shows.
package xyz.cyviza.jagobd

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhoneStart {
    @Test
    fun run() {
        // Paired before the activity is built, so its start finds the device.
        StandInHost.pair(StandInHost.carFromProperties())
        // Units default to kilometers and bar, and -Dunit.distance and -Dunit.pressure override
        // them. commit writes before the activity reads the values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("pref_auto_connect", StandInHost.ADDRESS)
            .putString("pref_distance_unit", System.getProperty("unit.distance", "kilometers"))
            .putString("pref_pressure_unit", System.getProperty("unit.pressure", "bar"))
            .commit()

        // setup drives the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.connection_indicator)
        val dtcs = activity.findViewById<ListView>(R.id.dtc_list_stored)
        // Waits up to 60 s until the stored DTC list has entries and data2 no longer shows
        // default_display.
        StandInHost.waitUntil(60) { dtcs.count > 0 && activity.layoutIsFilled() }
        println("Status: ${status.text}")

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        // Selecting a tab changes which frames are visible, and the loop prints only those.
        for (tab in listOf(R.id.home, R.id.tpms, R.id.mycar, R.id.dtc)) {
            nav.selectedItemId = tab
            println("[${nav.menu.findItem(tab).title}]")
            // All data frames share one parent, found through frameLayoutActiveRegen, so each
            // tab's frames are walked in layout order.
            val column = activity.findViewById<View>(R.id.frameLayoutActiveRegen).parent as ViewGroup
            for (frame in (0 until column.childCount).map { column.getChildAt(it) }) {
                // Hidden frames, the bare ListView and non-group views are skipped.
                if (frame.visibility != View.VISIBLE || frame !is ViewGroup || frame is ListView) continue
                // The DTC frame prints each list item followed by a blank line. A frame that
                // starts with a Button is skipped, and any other frame prints its children joined
                // by ": ".
                if (frame.id == R.id.dtc_list_frame) {
                    (0 until dtcs.count).forEach { println(dtcs.getItemAtPosition(it).toString() + "\n") }
                } else if (frame.getChildAt(0) !is Button) {
                    // Every child of such a frame must be a TextView, or the cast fails.
                    println((0 until frame.childCount).joinToString(": ") { (frame.getChildAt(it) as TextView).text })
                }
            }
        }
        activity.findViewById<Button>(R.id.stop).performClick()
    }

    private fun MainActivity.layoutIsFilled() =
        findViewById<TextView>(R.id.data2).text != getString(R.string.default_display)
}
