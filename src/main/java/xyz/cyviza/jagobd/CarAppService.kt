/*
 * Registers the car app with the Android Auto host and gives each new session its first screen.
 */
package xyz.cyviza.jagobd

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator
import unnamed.InitScreen

/**
 * The Android Auto entry point: its Session starts at InitScreen.
 */
class CarAppService : androidx.car.app.CarAppService() {
    override fun createHostValidator() = HostValidator.ALLOW_ALL_HOSTS_VALIDATOR

    override fun onCreateSession() = object : Session() {
        // Each session gets its own new InitScreen.
        override fun onCreateScreen(intent: Intent): Screen = InitScreen(carContext)
    }
}
