/*
 * Startup screen for the car app: it empties the log, runs the settings setup and then pushes
 * either the device list or the main screen, depending on Settings.autoConnect. Until another
 * screen covers it, onGetTemplate shows a loading message, or a Bluetooth-disabled message when
 * Bluetooth is off, and both views offer an Exit action that finishes the car app.
 */
package unnamed

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import xyz.cyviza.jagobd.BluetoothDeviceScreen
import xyz.cyviza.jagobd.BluetoothManager
import xyz.cyviza.jagobd.Settings
import xyz.cyviza.jagobd.SettingsManager

class InitScreen(private val carContext: CarContext) : Screen(carContext) {
    private var title: String = "Loading..."

    private val settingsManager = SettingsManager(carContext)

    init {
        // The log is emptied each time this screen is built, so entries written afterwards start
        // in a fresh file.
        Logger.clearLog(carContext)
        // Runs before the launched block below reads Settings.autoConnect.
        settingsManager.initSettings()
        CoroutineScope(Dispatchers.Main).launch {
            // Only the exact value "no" leads to the device list; any other value is copied into
            // Settings.aa_device, which MainScreen then connects to.
            if (Settings.autoConnect == "no") {
                Logger.writeLog(carContext, "[AA] No default device found.")
                screenManager.push(BluetoothDeviceScreen(carContext, screenManager))
            } else {
                Settings.aa_device = Settings.autoConnect
                screenManager.push(MainScreen(carContext))
            }
        }
    }

    override fun onGetTemplate(): Template {
        AppState.location = "InitScreen"
        // Checked on every template request, so the error view, which has no spinner, replaces the
        // loading view while Bluetooth is off.
        if (!BluetoothManager.isBluetoothEnabled()) {
            Logger.writeLog(carContext, "[AA][ERROR] Bluetooth is not enabled.")
            return MessageTemplate.Builder("Bluetooth is not enabled.")
                .setHeaderAction(Action.APP_ICON)
                .addAction(Action.Builder()
                    .setTitle("Exit")
                    .setOnClickListener {
                        carContext.finishCarApp()
                    }.build())
                .build()
        }
        return MessageTemplate.Builder(title.ifBlank { "Loading..." })
            .setHeaderAction(Action.APP_ICON)
            .setLoading(true)
            .addAction(Action.Builder()
                .setTitle("Exit")
                .setOnClickListener {
                    carContext.finishCarApp()
                }.build())
            .build()
    }
}
