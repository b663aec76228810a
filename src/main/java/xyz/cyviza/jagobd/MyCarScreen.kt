/*
 * Shows an Android Auto list screen with the car's VIN, odometer and service readings.
 * Construction records the screen in AppState and starts fetchData, which queries BluetoothManager
 * on the IO dispatcher, then on the main thread stores the four values and calls invalidate so the
 * host asks for a new template. Until all four fields are set, onGetTemplate returns a loading
 * list, and after that buildCarDataTemplate shows one row per value.
 */
package xyz.cyviza.jagobd

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppState

/**
 * The four fields are written only inside fetchData's main-thread block. They stay null until that
 * block runs.
 */
class MyCarScreen(private val carContext: CarContext) : Screen(carContext) {
    private var vin: String? = null
    private var odo: String? = null
    private var lastService: String? = null
    private var nextService: String? = null


    /**
     * Runs once per screen instance, so each new MyCarScreen makes a new round of Bluetooth
     * queries.
     */
    init {
        AppState.location = "MyCarScreen"
        fetchData()
    }

    override fun onGetTemplate(): Template {

        // The four fields are set together in one main-thread block, so this check passes only
        // after that block has run and called invalidate.
        if (vin != null && odo != null && lastService != null && nextService != null) {
            return buildCarDataTemplate()
        }

        return ListTemplate.Builder()
            .setTitle("Loading data...")
            .setHeaderAction(Action.APP_ICON)
            .setLoading(true)
            .build()

    }

    private fun buildCarDataTemplate(): Template {

        val itemListBuilder = ItemList.Builder()

        itemListBuilder.addItem(
            Row.Builder()
                .setTitle("VIN code")
                .addText(vin ?: "N/A")
                .build()
        )

        itemListBuilder.addItem(
            Row.Builder()
                .setTitle("Odometer")
                .addText(odo ?: "N/A")
                .build()
        )

        itemListBuilder.addItem(
            Row.Builder()
                .setTitle("Last service")
                .addText(lastService ?: "N/A")
                .build()
        )

        itemListBuilder.addItem(
            Row.Builder()
                .setTitle("Next service")
                .addText(nextService ?: "N/A")
                .build()
        )

        return ListTemplate.Builder()
            .setSingleList(itemListBuilder.build())
            .setTitle("My Car")
            .setHeaderAction(Action.BACK)
            .build()

    }

    /**
     * The job is tied to the screen's lifecycleScope, so it ends with the screen.
     */
    private fun fetchData() {

        // Query the car over Bluetooth off the main thread, then update the screen on the main thread
        lifecycleScope.launch(Dispatchers.IO) {

            // The four queries run one after another on the same coroutine, in this order.
            val vin = BluetoothManager.askVin()
            val odo = BluetoothManager.askOdo()
            val lastService = BluetoothManager.askLastService()
            val nextService = BluetoothManager.askNextService()

            // Fields and invalidate are changed on the main thread, the thread the screen's
            // lifecycle callbacks run on.
            withContext(Dispatchers.Main) {
                this@MyCarScreen.vin = vin
                // The unit is read from Settings at update time, e.g. "12345" becomes "12345 km"
                // when distanceUnit is "km".
                this@MyCarScreen.odo = odo + " " + Settings.distanceUnit
                this@MyCarScreen.lastService = lastService + " " + Settings.distanceUnit
                this@MyCarScreen.nextService = nextService + " " + Settings.distanceUnit
                invalidate()
            }

        }

    }
}
