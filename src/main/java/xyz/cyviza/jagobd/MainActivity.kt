/*
 * Runs the app's main screen. It asks for Bluetooth permission, binds the live data, TPMS, vehicle
 * info and DTC panels, and switches between them from the bottom navigation bar. A device address
 * comes from the autoConnect setting or from BluetoothActivity's result and goes to connect().
 * connect() opens a BluetoothClient on an IO coroutine and passes control to display(), which
 * enables the controls and then runs launchUpdateLoop. updateUI gathers one round of readings
 * through the client, decodes the EGT reply, and sends the values to the views and to the CSV log.
 * stop() clears the read flag, cancels and joins job before disconnecting, and resets views and
 * cached values.
 */
package xyz.cyviza.jagobd

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.gson.Gson
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.Logger

/**
 * Registers itself in onCreate as the click listener for the Stop, Read DTCs and Clear DTCs
 * buttons, so one onClick handles all three by view id.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mBluetoothAdapter: BluetoothAdapter
    /**
     * Holds the menu item with id bt_connect. It stays null until onCreateOptionsMenu runs, which
     * is why display() and stop() reach it only through safe calls.
     */
    private var bt: MenuItem? = null
    /**
     * Assigned only inside connect's IO coroutine. Every ask wrapper and the disconnect in stop()
     * dereference it, so none of them may run before a connect attempt reaches that assignment, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var bluetoothClient: BluetoothClient
    private lateinit var frame_active_regen: ConstraintLayout
    private lateinit var frame_dpf_soot: ConstraintLayout
    private lateinit var frame_dtc2: ConstraintLayout
    private lateinit var frame_vin: ConstraintLayout
    private lateinit var frame_odo: ConstraintLayout
    private lateinit var frame_last_service: ConstraintLayout
    private lateinit var frame_next_service: ConstraintLayout
    private lateinit var frame_last_regen: ConstraintLayout
    private lateinit var frame_egt1: ConstraintLayout
    private lateinit var frame_egt3: ConstraintLayout
    private lateinit var frame_egt4: ConstraintLayout
    private lateinit var frame_tpms1: ConstraintLayout
    private lateinit var frame_tpms2: ConstraintLayout
    private lateinit var frame_tpms3: ConstraintLayout
    private lateinit var frame_tpms4: ConstraintLayout
    private lateinit var connection_status: TextView
    /**
     * The display TextViews are internal rather than private, so other Kotlin files in the same
     * module can write to them directly.
     */
    internal lateinit var active_regen_display: TextView
    internal lateinit var soot_display: TextView
    internal lateinit var last_regen_display: TextView
    internal lateinit var egt1_temp_display: TextView
    internal lateinit var egt3_temp_display: TextView
    internal lateinit var egt4_temp_display: TextView
    internal lateinit var tpms1_display: TextView
    internal lateinit var tpms2_display: TextView
    internal lateinit var tpms3_display: TextView
    internal lateinit var tpms4_display: TextView
    private lateinit var progressBar: ProgressBar
    internal lateinit var vin_display: TextView
    internal lateinit var odo_display: TextView
    internal lateinit var last_service_display: TextView
    internal lateinit var next_service_display: TextView
    private lateinit var dtc2_display: ListView
    private lateinit var stop: Button
    private lateinit var readDTCs: Button
    private lateinit var clearDTCs: Button
    private lateinit var label_last_regen: TextView
    private lateinit var label_vin: TextView
    private lateinit var label_odo: TextView
    private lateinit var label_last_service: TextView
    private lateinit var label_next_service: TextView
    private lateinit var label_start_text: TextView
    private lateinit var label_debug_text: TextView
    private lateinit var label_tpms1: TextView
    private lateinit var label_tpms2: TextView
    private lateinit var label_tpms3: TextView
    private lateinit var label_tpms4: TextView
    /**
     * Kept from onCreateOptionsMenu so the rec item's title can switch between Start logging and
     * Stop logging.
     */
    var menu: Menu? = null
    /**
     * Address of the Bluetooth device to connect to. The empty string means none has been chosen,
     * and connect() then only logs an error.
     */
    private var address = ""
    /**
     * Result of the last BluetoothClient.connect call; display() checks it before enabling any
     * controls.
     */
    private var connected = false

    /**
     * Cached last readings, one per displayed value. This class only clears them back to the empty
     * string in resetLastState when a session stops.
     */
    var lastActiveRegenValue: String? = ""

    var lastDpfSootValue: String? = ""

    var lastRegenValue: String? = ""

    var lastEgt1Value: String? = ""

    var lastEgt3Value: String? = ""

    var lastEgt4Value: String? = ""


    var lastVinValue: String? = ""

    var lastOdoValue: String? = ""

    var lastLServiceValue: String? = ""

    var lastNServiceValue: String? = ""

    var lastTpms1Value: String? = ""

    var lastTpms2Value: String? = ""

    var lastTpms3Value: String? = ""

    var lastTpms4Value: String? = ""

    /**
     * True while a session may read data. connect sets it to true after each attempt and stop()
     * sets it to false. stop() does nothing while it is false, so repeated stop calls take effect
     * once.
     */
    var read: Boolean = true

    /**
     * These two request flags are set by the Read DTCs and Clear DTCs buttons; this class only
     * ever sets them to true.
     */
    var request_dtc: Boolean = true

    var clear_dtc: Boolean = false

    /**
     * Assigned when logging starts from the rec menu item. Code here reads file.path only while
     * log is true, and log becomes true only after file has been assigned.
     */
    lateinit var file: CsvLog

    /**
     * Whether readings go to the CSV log. It is cleared by the rec item, by stop() and by
     * onDestroy.
     */
    var log: Boolean = false

    /**
     * Backs the DTC ListView. It starts empty and is internal, so other files in the module can
     * add entries.
     */
    internal lateinit var adapter: ArrayAdapter<String>

    /**
     * Created during construction with this activity, before onCreate, so the launcher callbacks
     * below can already show dialogs.
     */
    val dialogs: Dialogs = Dialogs(this)
    /**
     * Handle that stop() cancels and joins before disconnecting; when it is null, stop()
     * disconnects straight away.
     */
    var job: Job? = null
    private lateinit var bottomNav: BottomNavigationView
    private lateinit var settingsManager: SettingsManager
    /**
     * Code table parsed from the raw dtc JSON in onCreate and searched by getDescriptionForCode.
     */
    private lateinit var dtcList: List<DtcInfo>

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity starts. It is used below Build.VERSION_CODES.S to ask the
     * user to turn Bluetooth on.
     */
    private val requestBluetooth = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            Logger.writeLog(this, " Bluetooth enabled: YES\n")
        } else {
            Logger.writeLog(this, "[ERROR] Bluetooth enabled: NO\n")
            // A refusal only logs and shows the explanation dialog; nothing here asks again.
            dialogs.showBluetoothPermissionExplanationDialog()
        }
    }

    /**
     * Launcher for the runtime permission prompt. The callback receives a map from permission name
     * to a granted flag.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            for (entry in result.entries) {
                Log.d("test006", entry.key + " = " + entry.value)
            }
            // Only the BLUETOOTH_SCAN entry decides which branch runs. A missing entry yields
            // null, which is not equal to true, so it takes the denied branch.
            if (result[Manifest.permission.BLUETOOTH_SCAN] == true) {
                Logger.writeLog(this, " Bluetooth permissions: GRANTED\n")
            } else {
                Logger.writeLog(this, "[ERROR] Bluetooth permissions: DENIED\n")
                dialogs.showBluetoothPermissionExplanationDialog()
            }
        }

    /**
     * Order matters here. The layout must be set before initLayout looks up views, and initLayout
     * must run before anything touches the lateinit view fields, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The log is cleared before this activity's first writeLog, including the writes from the
        // permission callbacks launched next.
        Logger.clearLog(this)
        checkBluetoothPermissions()


        // Keeps the screen from sleeping whenever this window is visible, for the whole life of
        // the activity.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        initLayout()
        layout_start_text("show")
        switchUnits()

        // The adapter inflates custom_list_item for each entry and puts the string into its
        // custom_text_view.
        adapter = ArrayAdapter(this, R.layout.custom_list_item, R.id.custom_text_view)
        dtc2_display.setAdapter(adapter)
        readDTCs.setOnClickListener(this)
        clearDTCs.setOnClickListener(this)
        stop.setOnClickListener(this)
        // Stop stays disabled until display() confirms a connection.
        stop.setEnabled(false)
        connection_status.setText(getString(R.string.not_connected))

        settingsManager = SettingsManager(this)
        settingsManager.initSettings()

        // The whole dtc resource is read into memory and parsed by Gson into DtcInfo objects. use
        // closes the reader even if reading fails.
        val inputStream = resources.openRawResource(R.raw.dtc)
        val jsonString = inputStream.bufferedReader().use { it.readText() }
        val gson = Gson()
        // toList copies the parsed array into the read-only list kept in dtcList.
        val dtcArray = gson.fromJson(jsonString, Array<DtcInfo>::class.java)
        this.dtcList = dtcArray.toList()


        this.bottomNav = findViewById(R.id.bottomNav)
        // Each branch hides every other panel and then shows its own, so only one panel is visible
        // after a tap. Returning false for an unknown id tells the navigation bar not to select
        // that item.
        bottomNav.setOnItemSelectedListener(NavigationBarView.OnItemSelectedListener { item: MenuItem ->
            val id = item.itemId

            if (id == R.id.home) {
                layout_start_text("hide")
                layout_debug_text("hide")
                layout_mycar("hide")
                layout_dtcs("hide")
                layout_settings("hide")
                layout_tpms("hide")
                layout_live_data("show")
            } else if (id == R.id.tpms) {
                layout_start_text("hide")
                layout_debug_text("hide")
                layout_live_data("hide")
                layout_mycar("hide")
                layout_dtcs("hide")
                layout_settings("hide")
                layout_live_data("hide")
                layout_tpms("show")
            } else if (id == R.id.mycar) {
                layout_start_text("hide")
                layout_debug_text("hide")
                layout_live_data("hide")
                layout_tpms("hide")
                layout_dtcs("hide")
                layout_settings("hide")
                layout_mycar("show")
            } else if (id == R.id.dtc) {
                layout_start_text("hide")
                layout_debug_text("hide")
                layout_live_data("hide")
                layout_tpms("hide")
                layout_mycar("hide")
                layout_settings("hide")
                layout_dtcs("show")
            } else if (id == R.id.settings) {
                layout_start_text("hide")
                layout_debug_text("hide")
                layout_live_data("hide")
                layout_tpms("hide")
                layout_mycar("hide")
                layout_dtcs("hide")

                // This branch hides all panels and opens SettingsActivity instead of showing a
                // panel. onResume applies the unit labels again on return.
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            } else {
                return@OnItemSelectedListener false
            }

            true
        })

        // Any autoConnect value other than the exact string no is used as the device address, so
        // the connection starts without the device picker. This check runs after initSettings.
        if (Settings.autoConnect != "no") {
            Log.d("MainActivity", "Attempting auto connect...")
            Logger.writeLog(
                this,
                " Attempting auto connect...\n"
            )
            address = Settings.autoConnect
            connect(this)
        }
    }


    /**
     * Stores the menu and the bt_connect item for later enabling, dimming and retitling. Returning
     * true makes the menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu, menu)
        this.menu = menu
        bt = menu?.findItem(R.id.bt_connect)
        return true
    }


    /**
     * As with the other layout helpers, any action except the exact string hide makes the panel
     * visible. Showing live data also hides the start text; hiding it leaves the start text alone.
     */
    fun layout_live_data(action: String) {
        if (action == "hide") {
            frame_active_regen.visibility = View.GONE
            frame_dpf_soot.visibility = View.GONE
            frame_last_regen.visibility = View.GONE
            frame_egt1.visibility = View.GONE
            frame_egt3.visibility = View.GONE
            frame_egt4.visibility = View.GONE
        } else {
            label_start_text.visibility = View.GONE
            frame_active_regen.visibility = View.VISIBLE
            frame_dpf_soot.visibility = View.VISIBLE
            frame_last_regen.visibility = View.VISIBLE
            frame_egt1.visibility = View.VISIBLE
            frame_egt3.visibility = View.VISIBLE
            frame_egt4.visibility = View.VISIBLE
        }
    }

    /**
     * Same hide-or-show rule for the four TPMS frames.
     */
    fun layout_tpms(action: String) {
        if (action == "hide") {
            frame_tpms1.visibility = View.GONE
            frame_tpms2.visibility = View.GONE
            frame_tpms3.visibility = View.GONE
            frame_tpms4.visibility = View.GONE
        } else {
            frame_tpms1.visibility = View.VISIBLE
            frame_tpms2.visibility = View.VISIBLE
            frame_tpms3.visibility = View.VISIBLE
            frame_tpms4.visibility = View.VISIBLE
        }
    }

    /**
     * A null action counts as show, since only the exact string hide hides the four vehicle info
     * frames.
     */
    private fun layout_mycar(action: String?) {
        if (action == "hide") {
            frame_vin.visibility = View.GONE
            frame_odo.visibility = View.GONE
            frame_last_service.visibility = View.GONE
            frame_next_service.visibility = View.GONE
        } else {
            frame_vin.visibility = View.VISIBLE
            frame_odo.visibility = View.VISIBLE
            frame_last_service.visibility = View.VISIBLE
            frame_next_service.visibility = View.VISIBLE
        }
    }

    private fun layout_settings(action: String?) {}

    private fun layout_start_text(action: String?) {
        if (action == "hide") {
            label_start_text.visibility = View.GONE
        } else {
            label_start_text.visibility = View.VISIBLE
        }
    }

    private fun layout_debug_text(action: String?) {
        if (action == "hide") {
            label_debug_text.visibility = View.GONE
        } else {
            label_debug_text.visibility = View.VISIBLE
        }
    }

    /**
     * The DTC panel includes its two buttons, so Read DTCs and Clear DTCs hide and show together
     * with the list.
     */
    private fun layout_dtcs(action: String?) {
        if (action == "hide") {
            frame_dtc2.visibility = View.GONE
            readDTCs.visibility = View.GONE
            clearDTCs.visibility = View.GONE
        } else {
            frame_dtc2.visibility = View.VISIBLE
            readDTCs.visibility = View.VISIBLE
            clearDTCs.visibility = View.VISIBLE
        }
    }

    /**
     * Public, so it can be called from outside this class; onClick shows the spinner for both DTC
     * buttons.
     */
    fun layout_progressBar(action: String?) {
        if (action == "hide") {
            progressBar.visibility = View.GONE
        } else {
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Binds every lateinit view field except bottomNav, so it must run after setContentView and
     * before any layout helper or unit switch.
     */
    private fun initLayout() {
        Logger.writeLog(this, " Initializing layout")
        connection_status = findViewById(R.id.connection_indicator)
        active_regen_display = findViewById(R.id.active_regen_display)
        soot_display = findViewById(R.id.dpf_soot_display)
        last_regen_display = findViewById(R.id.dist_last_regen_display)
        egt1_temp_display = findViewById(R.id.egt1_temp_display)
        egt3_temp_display = findViewById(R.id.egt3_temp_display)
        egt4_temp_display = findViewById(R.id.egt4_temp_display)
        // The vehicle info views use the generic ids data1 to data4, frameLayout1 to 4 and label1
        // to 4, in the order VIN, odometer, last service, next service.
        vin_display = findViewById(R.id.data1)
        odo_display = findViewById(R.id.data2)
        last_service_display = findViewById(R.id.data3)
        next_service_display = findViewById(R.id.data4)
        tpms1_display = findViewById(R.id.tpms1_display)
        tpms2_display = findViewById(R.id.tpms2_display)
        tpms3_display = findViewById(R.id.tpms3_display)
        tpms4_display = findViewById(R.id.tpms4_display)
        frame_active_regen = findViewById(R.id.frameLayoutActiveRegen)
        frame_dpf_soot = findViewById(R.id.frameLayoutDpfSoot)
        frame_last_regen = findViewById(R.id.frameLayoutLastRegen)
        frame_egt1 = findViewById(R.id.frameLayoutEgt1)
        frame_egt3 = findViewById(R.id.frameLayoutEgt3)
        frame_egt4 = findViewById(R.id.frameLayoutEgt4)
        frame_tpms1 = findViewById(R.id.frameLayoutTpms1)
        frame_tpms2 = findViewById(R.id.frameLayoutTpms2)
        frame_tpms3 = findViewById(R.id.frameLayoutTpms3)
        frame_tpms4 = findViewById(R.id.frameLayoutTpms4)
        frame_vin = findViewById(R.id.frameLayout1)
        frame_odo = findViewById(R.id.frameLayout2)
        frame_last_service = findViewById(R.id.frameLayout3)
        frame_next_service = findViewById(R.id.frameLayout4)
        frame_dtc2 = findViewById(R.id.dtc_list_frame)
        dtc2_display = findViewById(R.id.dtc_list_stored)
        label_last_regen = findViewById(R.id.labelLastRegen)
        label_vin = findViewById(R.id.label1)
        label_odo = findViewById(R.id.label2)
        label_last_service = findViewById(R.id.label3)
        label_next_service = findViewById(R.id.label4)
        label_start_text = findViewById(R.id.start_text)
        label_debug_text = findViewById(R.id.debug_text)
        label_tpms1 = findViewById(R.id.labelTpms1)
        label_tpms2 = findViewById(R.id.labelTpms2)
        label_tpms3 = findViewById(R.id.labelTpms3)
        label_tpms4 = findViewById(R.id.labelTpms4)
        progressBar = findViewById(R.id.spinner)
        stop = findViewById(R.id.stop)
        readDTCs = findViewById(R.id.readDTCs)
        clearDTCs = findViewById(R.id.clearDTCs)
        Logger.writeLog(this, " Initializing layout done")
    }


    /**
     * Distance labels use miles only when distanceUnit is exactly miles and km otherwise. Pressure
     * labels use kPa only when pressureUnit is exactly kpa and bar otherwise. This method only
     * rewrites label text.
     */
    private fun switchUnits() {
        if (Settings.distanceUnit == "miles") {
            label_last_regen.text = getString(R.string.label_last_regen_unit_miles)
            label_odo.text = getString(R.string.label_odo_miles)
            label_last_service.text = getString(R.string.label_last_service_miles)
            label_next_service.text = getString(R.string.label_next_service_miles)
        } else {
            label_last_regen.text = getString(R.string.label_last_regen_unit_km)
            label_odo.text = getString(R.string.label_odo_km)
            label_last_service.text = getString(R.string.label_last_service_km)
            label_next_service.text = getString(R.string.label_next_service_km)
        }

        if (Settings.pressureUnit == "kpa") {
            label_tpms1.text = getString(R.string.label_tpms1_kpa)
            label_tpms2.text = getString(R.string.label_tpms2_kpa)
            label_tpms3.text = getString(R.string.label_tpms3_kpa)
            label_tpms4.text = getString(R.string.label_tpms4_kpa)
        } else {
            label_tpms1.text = getString(R.string.label_tpms1_bar)
            label_tpms2.text = getString(R.string.label_tpms2_bar)
            label_tpms3.text = getString(R.string.label_tpms3_bar)
            label_tpms4.text = getString(R.string.label_tpms4_bar)
        }
    }

    /**
     * Linear search for the first entry whose code equals the given string exactly, so case and
     * spacing must match. With duplicate codes the first entry wins; a code not in the table gives
     * null.
     */
    fun getDescriptionForCode(code: String): String? {
        Log.w("DTCFIND", code)
        val dtcInfo: DtcInfo? = dtcList.firstOrNull { it.code == code }
        Log.w("DTCFIND2", dtcInfo?.description.toString())
        return dtcInfo?.description
    }

    /**
     * From Build.VERSION_CODES.S on, the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime grants are
     * requested. Older versions instead get the system prompt to enable the adapter. Each path
     * reports through its own launcher callback.
     */
    private fun checkBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestMultiplePermissions.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            )
        } else {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(intent)
        }
    }

    /**
     * Only the bt_connect branch returns true. The debug, about and rec branches do their work and
     * then fall through to return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.bt_connect) {
            label_start_text.visibility = View.GONE
            // Request code 1 is the value onActivityResult checks before it reads the chosen
            // device address.
            startActivityForResult(Intent(this, BluetoothActivity::class.java), 1)
            return true
        } else if (id == R.id.debug) {
            val intent = Intent(this, DebugActivity::class.java)
            startActivity(intent)
        } else if (id == R.id.about) {
            dialogs.showAboutDialog()
        } else if (id == R.id.rec) {
            // Starting creates a CSV file named with the current day-month-year and writes its
            // header. log becomes true only after makeHeader returns, so a failure leaves logging
            // off and shows the exception in a toast.
            if (!this.log) {
                try {
                    val pattern = DateTimeFormatter.ofPattern("dd-MM-yyyy")
                    val filename = "JagOBD_data_log_" + LocalDate.now().format(pattern) + ".csv"
                    file = CsvLog(filename, getApplicationContext())
                    file.makeHeader()
                    this.log = true
                    menu?.findItem(R.id.rec)?.title = "Stop logging"
                    Toast.makeText(this, "Started logging.", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Toast.makeText(this, "Error: " + e, Toast.LENGTH_LONG).show()
                }
            } else {
                // Stopping only clears the flag and reports file.path; file is assigned here
                // because log was true.
                menu?.findItem(R.id.rec)?.title = "Start logging"
                this.log = false
                Toast.makeText(
                    this,
                    "Stopped logging.\nFile saved in " + file.path + '.',
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        return false
    }

    /**
     * Runs on a new IO coroutine so the blocking Bluetooth calls stay off the main thread, and
     * view writes go back through runOnUiThread. getRemoteDevice throws IllegalArgumentException
     * for a malformed address. That exception, and any failure from connect, is caught, logged and
     * shown as a connection error.
     */
    private fun connect(context: Context) {
        if (address != "") {
            Logger.writeLog(context, " Connecting to {$address}")
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    mBluetoothAdapter =
                        (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
                    val device = mBluetoothAdapter.getRemoteDevice(address)
                    bluetoothClient = BluetoothClient(device)
                    runOnUiThread { connection_status.text = getString(R.string.connecting,address)}
                    // connected takes the client's own result. read becomes true whatever that
                    // result is, and display() then decides what to show.
                    connected = bluetoothClient.connect(context)
                    read = true
                    Logger.writeLog(context, " Connected to {$address}")
                    display()
                } catch (e: Exception) {
                    Logger.writeLog(context, "[ERR0R] Unable to connect to {$address}")
                    runOnUiThread { connection_status.text = getString(R.string.connection_error) }
                    e.printStackTrace()
                }
            }
        } else {
            // Only an empty address reaches this branch. It logs and returns without touching the
            // UI.
            Log.e("BluetoothManager", "Device not found: $address")
        }
    }

    /**
     * On success, puts the UI into connected mode on the main thread. Stop is enabled and shown,
     * the bt_connect item is disabled with its icon dimmed to alpha 120 of 255, and only the live
     * data panel stays visible.
     */
    private suspend fun display() {
        // A failed connect ends here with the connection error; the controls stay as they are.
        if (!connected) {
            withContext(Dispatchers.Main) { connection_status.text = getString(R.string.connection_error) }
            return
        }

        withContext(Dispatchers.Main) {
            connection_status.text = getString(R.string.connected)
            stop.setEnabled(true)
            bt?.setEnabled(false)
            bt?.icon?.setAlpha(120)
            stop.visibility = View.VISIBLE
            layout_live_data("show")
            layout_tpms("hide")
            layout_start_text("hide")
            layout_mycar("hide")
            layout_dtcs("hide")
            layout_settings("hide")
        }

        // coroutineScope suspends until launchUpdateLoop's job and all its children finish, so
        // display() and the connect coroutine return only after that.
        coroutineScope { launchUpdateLoop(this) }
    }

    /**
     * Collects one full set of readings. Each wrapper suspends until the client answers, so the
     * requests go out one at a time in this order. The views and the log see a complete set only
     * after the last TPMS reply.
     */
    suspend fun updateUI() {
        val context = this@MainActivity

        val active_regen = active_regen(context)
        val soot_level = soot(context)
        val last_regen = last_regen(context)
        val egt = egt_temp(context)
        // Each EGT is shown as its decimal text cut to five characters. For example, 60.0 stays
        // 60.0, 123.456 becomes 123.4 and -12.34 becomes -12.3. Any value of exactly 0.0 shows as
        // !DATA.
        val parsedEgt1 =
            if (egt[0] == 0.0) "!DATA" else egt[0].toString().let {
            if (it.length < 5) it else it.substring(0, 5)
            }
        val parsedEgt3 =
            if (egt[1] == 0.0) "!DATA" else egt[1].toString().let {
                if (it.length < 5) it else it.substring(0, 5)
            }
        val parsedEgt4 =
            if (egt[2] == 0.0) "!DATA" else egt[2].toString().let {
                if (it.length < 5) it else it.substring(0, 5)
            }
        val vin_number = vin(context)
        val odo_distance = odo(context)
        val last_service = last_service(context)
        val next_service = next_service(context)
        val tpms1 = tpms1(context)
        val tpms2 = tpms2(context)
        val tpms3 = tpms3(context)
        val tpms4 = tpms4(context)

        // Views are written on the main thread, which Android requires for view access.
        withContext(Dispatchers.Main) {
            // updateViews and logRow take positional arguments in different orders, with the
            // odometer first for logRow, so each call must keep the order its function expects.
            updateViews(
                active_regen,
                soot_level,
                last_regen,
                parsedEgt1,
                parsedEgt3,
                parsedEgt4,
                tpms1,
                tpms2,
                tpms3,
                tpms4,
                vin_number,
                odo_distance,
                last_service,
                next_service
            )
        }

        // logRow runs after the UI update and receives the same parsed values, without the VIN
        // or service fields.
        withContext(Dispatchers.IO) {
            logRow(
                odo_distance,
                active_regen,
                soot_level,
                last_regen,
                parsedEgt1,
                parsedEgt3,
                parsedEgt4,
                tpms1,
                tpms2,
                tpms3,
                tpms4
            )
        }
    }

    /**
     * Each wrapper below moves one BluetoothClient request onto Dispatchers.IO and returns the
     * client's reply unchanged; the DTC wrappers take no Context.
     */
    private suspend fun active_regen(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askActiveRegen(context)
        }
    }

    private suspend fun soot(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askSootLevel(context)
        }
    }

    private suspend fun last_regen(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askLastRegen(context)
        }
    }

    /**
     * Returns three temperatures in the order EGT1, EGT3, EGT4, matching the indices 0 to 2 that
     * updateUI reads.
     */
    private suspend fun egt_temp(context: Context): Array<Double> {
        return withContext(Dispatchers.IO) {
            val egtValue = bluetoothClient.askEgtTemp(context)

            // A reply shorter than 18 characters counts as no data. All three readings become 0.0,
            // which updateUI shows as "!DATA".
            val egt: Array<Double> = if (egtValue.length < 18) {
                arrayOf(0.0, 0.0, 0.0)
            } else {
                // Uses the hex pairs at character positions 2 to 6, 10 to 14 and 14 to 18,
                // skipping characters 6 to 10. toInt(16) throws NumberFormatException on a non-hex
                // pair, and that exception propagates out of this call.
                val egt1 = egtValue.substring(2, 4)
                val egt2 = egtValue.substring(4, 6)
                val egt3 = egtValue.substring(10, 12)
                val egt4 = egtValue.substring(12, 14)
                val egt5 = egtValue.substring(14, 16)
                val egt6 = egtValue.substring(16, 18)

                // Each temperature is a 16-bit value in tenths of a degree, offset by 40
                val regEgt1 = (egt1.toInt(16) * 256 + egt2.toInt(16)) / 10.0 - 40
                val regEgt3 = (egt3.toInt(16) * 256 + egt4.toInt(16)) / 10.0 - 40
                val regEgt4 = (egt5.toInt(16) * 256 + egt6.toInt(16)) / 10.0 - 40

                arrayOf(regEgt1, regEgt3, regEgt4)
            }

            Log.d("EGTArray", egt.joinToString(", "))

            egt
        }
    }

    private suspend fun tpms1(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askTpms1(context)
        }
    }

    private suspend fun tpms2(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askTpms2(context)
        }
    }

    private suspend fun tpms3(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askTpms3(context)
        }
    }

    private suspend fun tpms4(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askTpms4(context)
        }
    }

    private suspend fun vin(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askVin(context)
        }
    }

    private suspend fun odo(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askOdo(context)
        }
    }

    private suspend fun last_service(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askLastService(context)
        }
    }

    private suspend fun next_service(context: Context): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askNextService(context)
        }
    }

    /**
     * The DTC wrappers are public suspend functions, so code outside this class can read stored or
     * pending codes and clear them.
     */
    suspend fun dtc(): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askDtc()
        }
    }

    suspend fun pendingDTC(): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.askPendingDTC()
        }
    }

    suspend fun clearDTC(): String {
        return withContext(Dispatchers.IO) {
            bluetoothClient.clearDTC()
        }
    }

    /**
     * Handles the device picker opened with request code 1. On RESULT_OK it takes the
     * device_address extra as the address, shows the connecting text and starts connect. Any other
     * request code, or a cancelled picker, changes nothing.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1 && resultCode == RESULT_OK) {
            val extras = data!!.extras
            address = extras?.getString("device_address").toString()
            Log.e("address", address)

            connection_status.text = getString(R.string.connecting_address, address)

            connect(this)
        }
    }

    /**
     * Returns every value view to its placeholder. The TPMS views get the fixed text _._, while
     * the rest use the default_display string.
     */
    private fun resetDisplays() {
        active_regen_display.text = getString(R.string.default_display)
        soot_display.text = getString(R.string.default_display)
        last_regen_display.text = getString(R.string.default_display)
        egt1_temp_display.text = getString(R.string.default_display)
        egt3_temp_display.text = getString(R.string.default_display)
        egt4_temp_display.text = getString(R.string.default_display)
        tpms1_display.text = "_._"
        tpms2_display.text = "_._"
        tpms3_display.text = "_._"
        tpms4_display.text = "_._"
        vin_display.text = getString(R.string.default_display)
        odo_display.text = getString(R.string.default_display)
        last_service_display.text = getString(R.string.default_display)
        next_service_display.text = getString(R.string.default_display)
    }

    /**
     * Forgets every cached reading so the next session starts from empty values.
     */
    private fun resetLastState() {
        lastActiveRegenValue = ""
        lastDpfSootValue = ""
        lastRegenValue = ""
        lastEgt1Value = ""
        lastEgt3Value = ""
        lastEgt4Value = ""
        lastTpms1Value = ""
        lastTpms2Value = ""
        lastTpms3Value = ""
        lastTpms4Value = ""
        lastVinValue = ""
        lastOdoValue = ""
        lastLServiceValue = ""
        lastNServiceValue = ""
    }

    /**
     * Ends a session in two parts. The UI work runs at once on the calling thread: the buttons are
     * hidden, read and log are cleared, the views are reset and the menu item is re-enabled at
     * full alpha. The disconnect runs on a separate Default coroutine that first cancels job and
     * joins it, so the client disconnects only after that job has completed.
     */
    private fun stop() {
        if (read) {
            stop.setEnabled(false)
            stop.visibility = View.GONE
            readDTCs.visibility = View.GONE
            clearDTCs.visibility = View.GONE
            read = false
            // The saved-file toast appears only when logging was on, and file is read only in that
            // case.
            if (log) {
                Toast.makeText(
                    this,
                    "Stop logging\nFile saved in " + file.path + '.',
                    Toast.LENGTH_LONG
                ).show()
            }
            this.log = false

            CoroutineScope(Dispatchers.Default).launch {
                // Cancel the running job, then disconnect
                job?.cancel()
                job?.join()
                bluetoothClient.disconnect()
                delay(500)
            }

            // These resets run without waiting for the disconnect coroutine above.
            resetDisplays()
            resetLastState()

            bt?.setEnabled(true)
            bt?.icon?.setAlpha(255)
            connection_status.text = getString(R.string.not_connected)
        }
    }

    /**
     * view is nullable; a null view gives a null id, which matches no branch. The DTC buttons only
     * set a flag and show the spinner; they send no request themselves.
     */
    override fun onClick(view: View?) {
        val viewId = view?.id
        when (viewId) {
            R.id.stop -> {
                stop()
                Toast.makeText(this, "Disconnected from OBD.", Toast.LENGTH_SHORT).show()
            }

            R.id.readDTCs -> {
                Toast.makeText(this, "Reading DTC's", Toast.LENGTH_SHORT).show()
                layout_progressBar("show")
                request_dtc = true
            }

            R.id.clearDTCs -> {
                Toast.makeText(this, "Clearing DTC's", Toast.LENGTH_SHORT).show()
                layout_progressBar("show")
                clear_dtc = true
            }
        }
    }

    /**
     * log is cleared before stop(), so destroying the activity never shows the saved-file toast.
     * stop() still does nothing if read is already false.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.log = false
        stop()
        read = false
    }

    /**
     * Runs each time the activity returns to the foreground, including from SettingsActivity, so
     * the unit labels follow the current Settings values.
     */
    override fun onResume() {
        super.onResume()
        switchUnits()
    }
}
