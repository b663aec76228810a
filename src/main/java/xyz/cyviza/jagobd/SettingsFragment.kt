/*
 * Shows the preferences from R.xml.preferences and fills the auto-connect list with paired
 * Bluetooth devices each time the preferences are created. Entry names and values are built in
 * parallel, so index i of one list matches index i of the other.
 */
package xyz.cyviza.jagobd

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState : Bundle?, rootKey : String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        populateDevices()
    }

    fun populateDevices() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val devices = adapter?.bondedDevices

        val names = mutableListOf<CharSequence?>()
        val values = mutableListOf<CharSequence?>()
        // The first choice is always "No" with value "no", so the list still has an entry when
        // there is no adapter or no paired device.
        names.add("No")
        values.add("no")

        if (devices != null) {
            for (device in devices) {
                val deviceName = device.name
                val deviceAddress = device.address
                names.add(deviceName)
                values.add(deviceAddress)
            }
        }

        val deviceNames = names.toTypedArray<CharSequence?>()
        val deviceValues = values.toTypedArray()

        val autoConnect = findPreference<ListPreference>("pref_auto_connect")
        autoConnect?.entries = deviceNames
        autoConnect?.entryValues = deviceValues
    }
}
