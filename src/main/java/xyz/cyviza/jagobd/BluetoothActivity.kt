/*
 * Lets the user pick a Bluetooth device from two lists. Paired devices are read once in onCreate.
 * Discovered devices arrive through a broadcast receiver while discovery runs. Both lists share
 * one click handler, which stops discovery, returns the picked address and closes the activity.
 * The receiver is registered in onCreate and unregistered in onDestroy, so it only touches views
 * that exist.
 */
package xyz.cyviza.jagobd

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import xyz.cyviza.jagobd.databinding.ActivityBluetoothBinding

/**
 * Lists the paired devices and, after Start search, the discovered ones. Tapping one returns
 * RESULT_OK with its address in "device_address".
 */
@SuppressLint("MissingPermission")
class BluetoothActivity : AppCompatActivity() {
    private lateinit var binding: ActivityBluetoothBinding
    /**
     * Null when the phone has no Bluetooth. Every use goes through ?., so with no adapter the
     * paired list stays empty and both buttons do nothing.
     */
    private val adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private lateinit var discovered: ArrayAdapter<String>

    /**
     * Handles only the two actions registered in onCreate. ACTION_FOUND adds a device; any other
     * action can only be ACTION_DISCOVERY_FINISHED, which hides the spinner.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothDevice.ACTION_FOUND) {
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                val item = device?.let { "${it.name}\n${it.address}" }
                // Discovery can report the same device more than once, so a device already in the
                // list is skipped. A null device is ignored.
                if (item != null && discovered.getPosition(item) < 0) discovered.add(item)
            } else {
                binding.spinner.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBluetoothBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.materialToolbar)

        val paired = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        // Paired devices are read only here, so a device paired while this screen is open appears
        // only when the activity is created again.
        adapter?.bondedDevices?.forEach { paired.add("${it.name}\n${it.address}") }
        discovered = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        initList(binding.btListP, paired)
        initList(binding.btListD, discovered)

        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        registerReceiver(receiver, filter)

        binding.btStart.setOnClickListener {
            // Clearing first makes each search start from an empty discovered list.
            discovered.clear()
            binding.spinner.visibility = View.VISIBLE
            adapter?.startDiscovery()
        }
        binding.btStop.setOnClickListener {
            adapter?.cancelDiscovery()
            binding.spinner.visibility = View.GONE
        }
    }

    private fun initList(list: ListView, items: ArrayAdapter<String>) {
        list.adapter = items
        // Both lists use this handler with their own adapter, so position always indexes the list
        // that was tapped.
        list.setOnItemClickListener { _, _, position, _ ->
            adapter?.cancelDiscovery()
            // Each item is "name\naddress", so the address is its last line.
            val address = items.getItem(position)!!.substringAfterLast('\n')
            setResult(RESULT_OK, Intent().putExtra("device_address", address))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registerReceiver call in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver)
    }
}
