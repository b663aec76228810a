/*
 * Starts MainActivity and the settings, Bluetooth and debug activities under Robolectric. It
 * checks that the options menu has bt_connect and the bottom bar has five entries. A crash in any
 * of their start-up code fails the test.
 */
package xyz.cyviza.jagobd

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun mainActivityAndItsScreensOpen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.menu?.findItem(R.id.bt_connect))
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        assertEquals(5, nav.menu.size())
        Robolectric.buildActivity(SettingsActivity::class.java).setup()
        Robolectric.buildActivity(BluetoothActivity::class.java).setup()
        Robolectric.buildActivity(DebugActivity::class.java).setup()
    }
}
