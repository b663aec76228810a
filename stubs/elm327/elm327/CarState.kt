// Test stand-in for the car behind the ELM327 adapter (a device, which is not rebuilt here).
// A null field is a value the car does not report: the adapter answers "NO DATA".
package elm327

class CarState {
    var regenActive: Boolean? = null
    var sootPercent: Double? = null
    var distanceSinceRegenKm: Double? = null

    // Exhaust gas temperatures in °C
    var egt1: Double? = null
    var egt3: Double? = null
    var egt4: Double? = null

    // Tyre pressures in kPa, sensors 1 to 4
    val tpmsKpa: Array<Double?> = arrayOfNulls(4)
    var vin: String? = null
    var odometerKm: Int? = null
    var lastServiceKm: Int? = null
    var nextServiceKm: Int? = null

    // Trouble codes such as "P0133"
    val storedDtcs: MutableList<String> = mutableListOf()
    val pendingDtcs: MutableList<String> = mutableListOf()
}
