/*
 * Hosts the preference screen under a toolbar whose up arrow goes back. While the activity exists,
 * it also copies later edits of the two unit preferences into Settings.
 */
package xyz.cyviza.jagobd

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        if (findViewById<View?>(R.id.idFrameLayout) != null) {
            // Adds the fragment only on a fresh start. After recreation the fragment manager
            // restores the existing SettingsFragment, so adding it again would stack a second
            // copy.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                        .add(R.id.idFrameLayout, SettingsFragment())
                        .commit()
            }
        }

        // Only the two unit keys are copied here; changes to every other preference key are
        // ignored by this listener.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener { sp, key ->
            when (key) {
                "pref_distance_unit" -> Settings.distanceUnit = sp.getString(key, "kilometers")!!
                "pref_pressure_unit" -> Settings.pressureUnit = sp.getString(key, "kilometers")!!
            }
        }
    }
}
