package xyz.cyviza.jagobd

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.ScreenManager
import androidx.car.app.model.Action
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppState

class LiveDataScreen (
    private val carContext: CarContext,
    private val screenManager: ScreenManager) :
    Screen(carContext) {

    private var dpfStatus: String ?= null
    private var sootLevel: String ?= null
    private var lastRegen: String ?= null
    private var egtTemp1: String ?= null
    private var egtTemp2: String ?= null
    private var egtTemp3: String ?= null

    // Hide data for free users
    private var hideData: Boolean = false
    private var liveDataLoop: Boolean = false

    // When this page is created, initiate a loop that fetches data every 1.5 seconds
    init {
        AppState.location = "LiveDataScreen" // Update AppState

        // Start data loop
        liveDataLoop = true

        lifecycleScope.launch(Dispatchers.Main) {
            while(liveDataLoop) {
                // Until the screen is destroyed, the loop keeps running after another screen
                // changes AppState.location. It only skips fetching until the location is this
                // screen again.
                if(AppState.location == "LiveDataScreen"){
                    fetchData()
                }
                delay(1500)
            }
        }
    }

    /**
     * All six fields are assigned together in one main-thread block, so they are all non-null once
     * the first fetch completes. The loading template only shows before then.
     */
    override fun onGetTemplate(): Template {
        if (dpfStatus != null && sootLevel != null && lastRegen != null &&
            egtTemp1 != null && egtTemp2 != null && egtTemp3 != null) {
            return buildLiveDataTemplate()
        }

        return ListTemplate.Builder()
            .setTitle("Loading data...")
            .setHeaderAction(Action.APP_ICON)
            .setLoading(true)
            .build()
    }

    private fun buildLiveDataTemplate(): Template {
        return ListTemplate.Builder()
            .setSingleList(
                ItemList.Builder()
                    .addItem(Row.Builder()
                        .setTitle("Active DPF regen")
                        .addText(dpfStatus ?: "N/A")
                        .build())
                    .addItem(Row.Builder()
                        .setTitle("DPF soot level")
                        .addText(sootLevel ?: "N/A")
                        .build())
                    .addItem(Row.Builder()
                        .setTitle("Last completed regen")
                        .addText(lastRegen ?: "N/A")
                        .build())
                    .addItem(Row.Builder()
                        .setTitle("EGT B1S1 temperature")
                        .addText(egtTemp1 ?: "N/A")
                        .build())
                    .addItem(Row.Builder()
                        .setTitle("EGT B1S3 temperature")
                        .addText(egtTemp2 ?: "N/A")
                        .build())
                    .addItem(Row.Builder()
                        .setTitle("EGT B1S4 temperature")
                        .addText(egtTemp3 ?: "N/A")
                        .build())
                    .build())
            .setTitle("Live Data")
            .setHeaderAction(Action.BACK)
            .build()
    }

    // Request data over Bluetooth asynchronously and save it to text variables
    private fun fetchData()
    {
        // The Bluetooth calls run on IO. The loop does not wait for this job, so a new fetch
        // starts every 1.5 s even if this one is still running.
        lifecycleScope.launch(Dispatchers.IO) {

            // Fetch data over Bluetooth
            val activeRegenResult = BluetoothManager.askActiveRegen()
            val sootLevelResult = BluetoothManager.askSootLevel()
            val lastRegenResult = BluetoothManager.askLastRegen()
            // The EGT reply is read as hex pairs: characters 2-6, 10-14 and 14-18 give readings 1,
            // 3 and 4, each as (high*256 + low)/10 - 40 °C. Example: "0F" "A0" is 4000, giving
            // 360.0 °C. Characters 6-10 are not used.
            val egt = BluetoothManager.askEgtTemp()

            // Parse EGT data
            var results: Array<Double>
            // Get EGT values in Celsius. Return 0 if invalid response
            if(egt.length < 18) results = arrayOf(0.0, 0.0, 0.0)
            else {
                // Each reading takes up four characters (two hex bytes)
                results = arrayOf(
                    ((egt.substring(2,4).toInt(16) * 256 + egt.substring(4,6).toInt(16)) / 10.0) - 40, // EGT 1
                    ((egt.substring(10,12).toInt(16) * 256 + egt.substring(12,14).toInt(16)) / 10.0) - 40, // EGT 3
                    ((egt.substring(14,16).toInt(16) * 256 + egt.substring(16,18).toInt(16)) / 10.0) - 40 // EGT 4
                )
            }

            // Return to main thread and update texts
            withContext(Dispatchers.Main){
                // Set data 1-3
                dpfStatus = activeRegenResult
                sootLevel = sootLevelResult
                // The unit is read from Settings on each fetch, so a changed setting shows on the
                // next update.
                lastRegen = lastRegenResult + " ${Settings.distanceUnit}"

                // Cut text if longer than 5 characters
                val egtLengthReq = 5

                // Format EGT data to string and shorten it if longer than 5 characters
                // Add Celsius to EGT data (to no connection strings)
                // Show "!DATA" if data was not found / was 0
                val data4 =
                    if(results[0] == 0.0) "!DATA"
                    else {
                        // The value is truncated, not rounded, to five characters: 360.25 becomes
                        // "360.2", 1234.5 becomes "1234." and 27.5 stays "27.5".
                        val resultRaw = results[0].toString()
                        if (resultRaw.length < egtLengthReq) resultRaw
                        else resultRaw.substring(0, egtLengthReq)
                    }
                // Each reading shows "!DATA" at exactly 0.0. This covers a short reply, but also a
                // real 0 °C reading (raw 400).
                val data5 =
                    if(results[1] == 0.0) "!DATA"
                    else {
                        val resultRaw = results[1].toString()
                        if (resultRaw.length < egtLengthReq) resultRaw
                        else resultRaw.substring(0, egtLengthReq)
                    }
                val data6 =
                    if(results[2] == 0.0) "!DATA"
                    else {
                        val resultRaw = results[2].toString()
                        if (resultRaw.length < egtLengthReq) resultRaw
                        else resultRaw.substring(0, egtLengthReq)
                    }

                // Save data to variables
                egtTemp1 = "$data4 C°"
                egtTemp2 = "$data5 C°"
                egtTemp3 = "$data6 C°"

                // Free users see real values on every other fetch. One fetch shows data and sets
                // hideData, and the next overwrites all six fields with the premium message and
                // clears it, so the two alternate every 1.5 s tick.
                if(!Settings.isPremium) {
                    if(hideData) {
                        dpfStatus = "Purchase premium"
                        sootLevel = "Purchase premium"
                        lastRegen = "Purchase premium"
                        egtTemp1 = "Purchase premium"
                        egtTemp2 = "Purchase premium"
                        egtTemp3 = "Purchase premium"
                        hideData = false
                    } else {
                        hideData = true
                    }
                }

                // Invalidate screen content to request new content
                invalidate()
            }
        }
    }
}
