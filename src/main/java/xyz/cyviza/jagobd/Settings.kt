/*
 * Global mutable settings. All string settings are empty until assigned.
 */
package xyz.cyviza.jagobd

object Settings {
    var isPremium: Boolean = false
    var distanceUnit: String = ""
    var pressureUnit: String = ""
    var autoConnect: String = ""
    var aa_device: String = ""
}
