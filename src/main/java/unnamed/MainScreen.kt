/*
 * Home screen that connects to Settings.aa_device and shows a loading message until the connection
 * succeeds, then a grid with Live data, My car, DTC's and Exit entries. The connect call runs in
 * an IO coroutine tied to the screen's lifecycle. Its result is written to isConnected and title
 * on the main thread, and invalidate() makes the host call onGetTemplate again to switch views.
 * After a failed attempt the coroutine waits and then starts a fresh attempt that replaces
 * connectionJob. Because of this, the loading view's Exit only needs to cancel the latest attempt.
 */
package unnamed

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ItemList
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xyz.cyviza.jagobd.BluetoothManager
import xyz.cyviza.jagobd.DtcScreen
import xyz.cyviza.jagobd.LiveDataScreen
import xyz.cyviza.jagobd.MyCarScreen
import xyz.cyviza.jagobd.R
import xyz.cyviza.jagobd.Settings

class MainScreen(private val carContext: CarContext) : Screen(carContext) {
    /**
     * Holds only the most recent attempt, the one the loading view's Exit cancels.
     */
    private var connectionJob: Job? = null
    private var title: String = "Connecting to Bluetooth device..."
    /**
     * Starts from the manager's current state, so the first template can already be the grid while
     * the connect attempt below still runs.
     */
    private var isConnected: Boolean = BluetoothManager.isConnected()

    init {
        // This scope only launches the lifecycle-bound attempt and then completes; later
        // cancellation goes through connectionJob.
        CoroutineScope(Dispatchers.IO).launch {
            connectToBluetoothDevice()
        }
    }

    override fun onGetTemplate(): Template {
        AppState.location = "MainScreen"

        // Both branches are rebuilt on every invalidate(), so the view follows the latest
        // connection result.
        return if (isConnected) {
            val liveData = GridItem.Builder()
                .setTitle("Live data")
                .setImage(
                    CarIcon.Builder(
                        IconCompat.createWithResource(
                            carContext,
                            R.drawable.sharp_dataset_24
                        )
                    ).build()
                )
                .setOnClickListener {
                    // Each tap pushes a new LiveDataScreen instance.
                    screenManager.push(
                        LiveDataScreen(carContext, screenManager)
                    )
                }
                .build()

            val myCar = GridItem.Builder()
                .setTitle("My car")
                .setImage(
                    CarIcon.Builder(
                        IconCompat.createWithResource(
                            carContext,
                            R.drawable.sharp_directions_car_24
                        )
                    ).build()
                )
                .setOnClickListener {
                    screenManager.push(
                        MyCarScreen(carContext)
                    )
                }
                .build()

            val dtc = GridItem.Builder()
                .setTitle("DTC's")
                .setImage(
                    CarIcon.Builder(
                        IconCompat.createWithResource(
                            carContext,
                            R.drawable.sharp_manage_search_24
                        )
                    ).build()
                )
                .setOnClickListener {
                    screenManager.push(
                        DtcScreen(carContext)
                    )
                }
                .build()

            val exit = GridItem.Builder()
                .setTitle("Exit")
                .setImage(
                    CarIcon.Builder(
                        IconCompat.createWithResource(
                            carContext,
                            R.drawable.sharp_exit_to_app_24
                        )
                    ).build()
                )
                .setOnClickListener {
                    // BluetoothManager.disconnect() is called before the app finishes; the loading
                    // view's Exit cancels the pending attempt instead.
                    BluetoothManager.disconnect()
                    carContext.finishCarApp()
                }
                .build()

            val listBuilder = ItemList.Builder()
                .addItem(liveData)
                .addItem(myCar)
                .addItem(dtc)
                .addItem(exit)

            GridTemplate.Builder()
                .setTitle("JagOBD")
                .setSingleList(listBuilder.build())
                .build()
        } else {
            MessageTemplate.Builder(title.ifBlank { "Loading..." })
                .setHeaderAction(Action.APP_ICON)
                .setLoading(!isConnected)
                .addAction(Action.Builder()
                    .setTitle("Exit")
                    .setOnClickListener {
                        // Cancelling before finishing stops the 15 s wait and any retry it would
                        // start.
                        connectionJob?.cancel()
                        carContext.finishCarApp()
                    }.build())
                .build()
        }
    }

    private fun connectToBluetoothDevice() {
        // Each attempt is a new job that replaces connectionJob. All of them end when the screen
        // is destroyed.
        connectionJob = lifecycleScope.launch(Dispatchers.IO) {
            Logger.writeLog(carContext, "[AA] Connecting to default device: ${Settings.aa_device}")
            // Called off the main thread; the Boolean it returns decides both the view and whether
            // another attempt follows.
            val isSuccessfulSearch: Boolean = BluetoothManager.connectToDevice(Settings.aa_device)
            // isConnected, title and invalidate() are touched only on the main thread, where
            // onGetTemplate reads them.
            withContext(Dispatchers.Main) {
                isConnected = isSuccessfulSearch
                Logger.writeLog(carContext, "[AA] Connection result: $isSuccessfulSearch")
                title = if (isSuccessfulSearch) {
                    "Connected"
                } else {
                    "Connection Failed. Retrying..."
                }
                // Asks the host for a new template so the screen switches to the grid or shows the
                // retry message.
                invalidate()
            }
            // Retry after a pause until a connection succeeds
            if (!isSuccessfulSearch) {
                // 15000 ms is 15 s: a failure at 0 s starts the next attempt at about 15 s. The
                // wait ends early if this job is cancelled by Exit or when the screen is
                // destroyed.
                delay(15000)
                // Launches a separate job and returns at once, so this job then ends and repeated
                // failures do not nest calls on the stack.
                connectToBluetoothDevice()
            }
        }
    }
}
