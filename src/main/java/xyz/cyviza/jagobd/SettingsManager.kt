/*
 * Loads stored preferences into Settings with fallback defaults and logs the loaded values.
 * enablePremium only writes the stored flag, so Settings.isPremium changes only when initSettings
 * runs again.
 */
package xyz.cyviza.jagobd

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import unnamed.Logger

class SettingsManager(private val context: Context) {
    private val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun initSettings() {
        sp.getString("pref_distance_unit", "kilometers")?.let { Settings.distanceUnit = it }
        sp.getString("pref_pressure_unit", "bar")?.let { Settings.pressureUnit = it }
        sp.getString("pref_auto_connect", "no")?.let { Settings.autoConnect = it }
        Settings.isPremium = sp.getBoolean("pref_is_premium", false)
        Logger.writeLog(context, "distanceUnit: ${Settings.distanceUnit}\npressureUnit: ${Settings.pressureUnit}\nautoConnect: ${Settings.autoConnect}\n")
        Log.d("SettingsManager", "Settings initialized")
    }

    fun enablePremium() {
        val editor = sp.edit()
        editor.putBoolean("pref_is_premium", true)
        // apply returns at once and writes to disk in the background.
        editor.apply()
    }
}
