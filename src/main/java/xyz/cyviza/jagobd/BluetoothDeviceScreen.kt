/*
 * A car screen that rebuilds its list from the adapter's paired devices on every onGetTemplate. A
 * tap stores the device address in Settings.aa_device before MainScreen is pushed, so the setting
 * is already in place when the next screen is created.
 */
package xyz.cyviza.jagobd

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.ScreenManager
import androidx.car.app.model.Action
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import unnamed.MainScreen

/**
 * Lists the paired devices when no default device is saved. The one tapped becomes
 * Settings.aa_device, and MainScreen connects to it.
 */
@SuppressLint("MissingPermission")
class BluetoothDeviceScreen(
    private val carContext: CarContext,
    private val screenManager: ScreenManager
) : Screen(carContext) {

    override fun onGetTemplate(): Template {
        val list = ItemList.Builder()
        // With no adapter or no paired devices, the list stays empty and the template shows its
        // no-items message. A row's title is the device name, or the address when the name is
        // null.
        BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.forEach { device ->
            list.addItem(Row.Builder()
                .setTitle(device.name ?: device.address)
                .addText(device.address)
                .setOnClickListener {
                    // Written before the push, so a later start can reuse this choice without
                    // showing the list again.
                    Settings.aa_device = device.address
                    screenManager.push(MainScreen(carContext))
                }
                .build())
        }
        return ListTemplate.Builder()
            .setSingleList(list.setNoItemsMessage("No paired devices").build())
            .setTitle("Choose OBD device")
            .setHeaderAction(Action.APP_ICON)
            .build()
    }
}
