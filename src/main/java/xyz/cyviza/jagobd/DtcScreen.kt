/*
 * Shows a car-screen list of the vehicle's active and pending diagnostic trouble codes, each with
 * a description looked up in a bundled JSON table. On creation the screen either fills in fixed
 * demo codes or starts a background fetch. That fetch asks BluetoothManager for active codes and
 * then pending codes, stores both on the main thread and invalidates the screen. Each
 * onGetTemplate call reloads the JSON table into dtcList and shows a loading template until both
 * code strings are non-empty. After that, buildCarDataTemplate turns each comma-separated code
 * into a row.
 */
package xyz.cyviza.jagobd

import android.util.Log

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.AppState

class DtcScreen(private val carContext: CarContext) : Screen(carContext) {
    /**
     * Set only in onGetTemplate, so getDescriptionForCode throws if it is called before the first
     * template request.
     */
    private lateinit var dtcList: List<DtcInfoAA>

    /**
     * An empty string means the reply has not arrived yet; fetchData writes both values on the
     * main thread.
     */
    var activeDTC = ""
    var pendingDTC = ""

    init {
        if (AppState.demoMode) {
            // If demoMode is true, set activeDTC and pendingDTC manually
            activeDTC = "P1234"
            pendingDTC = "P5678"
        } else {
            // If not in demoMode, fetch data as usual
            fetchData()
        }
    }

    override fun onGetTemplate(): Template {
        AppState.location = "DtcScreen"
        // The raw resource is reread and parsed on every template request, including each one
        // caused by invalidate.
        val jsonString = carContext.resources.openRawResource(R.raw.dtc).bufferedReader().use { it.readText() }
        dtcList = Gson().fromJson(jsonString, Array<DtcInfoAA>::class.java).toList()

        // The list is shown once both replies have arrived (a car without codes answers a blank,
        // non-empty value); until then the loading template is returned.
        return if (activeDTC.isNotEmpty() && pendingDTC.isNotEmpty()) {
            buildCarDataTemplate()
        } else {
            val listBuilder = ListTemplate.Builder()
                .setTitle("Loading data...")
                .setHeaderAction(Action.APP_ICON)
                .setLoading(true)

            return listBuilder.build()
        }

    }

    private fun buildCarDataTemplate(): Template {
        val mapBuilder = ItemList.Builder()
        if (activeDTC.isNotBlank()) {
            if (activeDTC.contains(",")) {
                // For a reply such as "P0101,P0300 " the loop makes two rows; the lookup uses the
                // trimmed parts, while the titles keep any spaces.
                for (element in activeDTC.split(",")) {
                    val description = getDescriptionForCode(element.trim()) ?: ("No description found for code $element")
                    mapBuilder.addItem(Row.Builder()
                        .setTitle("$element (Active)")
                        .addText(description)
                        .build())
                }
            }
            else {
                // A single code is trimmed for lookup too, as the reply ends with a space.
                val description = getDescriptionForCode(activeDTC.trim()) ?: ("No description found for code $activeDTC")
                mapBuilder.addItem(Row.Builder()
                    .setTitle("$activeDTC (Active)")
                    .addText(description)
                    .build())
            }
        } else {
            // A blank reply means the car reported no active codes.
            mapBuilder.addItem(Row.Builder()
                .setTitle("No active DTC's found")
                .build())
        }

        if (pendingDTC.isNotBlank()) {
            if (pendingDTC.contains(",")) {
                for (element in pendingDTC.split(",")) {
                    val description = getDescriptionForCode(element.trim()) ?: ("No description found for code $element")
                    mapBuilder.addItem(Row.Builder()
                        .setTitle("$element (Pending)")
                        .addText(description)
                        .build())
                }
            }
            else {
                val description = getDescriptionForCode(pendingDTC.trim()) ?: ("No description found for code $pendingDTC")
                mapBuilder.addItem(Row.Builder()
                    .setTitle("$pendingDTC (Pending)")
                    .addText(description)
                    .build())
            }
        } else {
            mapBuilder.addItem(Row.Builder()
                .setTitle("No pending DTC's found")
                .build())
        }

        val listBuilder = ListTemplate.Builder()
            .setSingleList(mapBuilder.build())
            .setTitle("Diagnostic Trouble Codes")
            .setHeaderAction(Action.BACK)

        return listBuilder.build()
    }

    private fun fetchData() {
        // The two requests run one after the other, and the coroutine is cancelled along with the
        // screen's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            // Perform data request on the background thread
            val fetchedActiveDTC = BluetoothManager.askDtc()
            val fetchedPendingDTC = BluetoothManager.askPendingDTC()

            // Switch back to the main thread to update the UI
            withContext(Dispatchers.Main) {
                // Writing on Main keeps these updates on the thread that onGetTemplate reads them
                // from.
                activeDTC = fetchedActiveDTC
                pendingDTC = fetchedPendingDTC

                // Invalidate the screen to trigger a re-render
                invalidate()
            }
        }
    }

    fun getDescriptionForCode(code: String): String? {
        // Matches the code exactly, including case, and returns the first matching entry's
        // description, or null when none matches.
        val dtc = dtcList.find { it.code == code }
        Log.w("DTCFIND2",dtc?.description.toString())
        return dtc?.description
    }
}
