/*
 * Holds the activity and builds a dialog only when its show method runs, so every call creates and
 * shows a fresh dialog. The permission dialog only explains and closes. The about dialog inflates
 * its layout anew on each call.
 */
package xyz.cyviza.jagobd

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import xyz.cyviza.jagobd.databinding.AboutDialogBinding

/**
 * The main screen's dialogs. Nothing is built until a dialog is shown, so this can be created
 * before the activity's onCreate.
 */
class Dialogs(private val activity: AppCompatActivity) {

    /**
     * Only informs: OK has no listener, and the dialog requests no permission itself.
     */
    fun showBluetoothPermissionExplanationDialog() {
        AlertDialog.Builder(activity)
            .setTitle("Bluetooth permission needed")
            .setMessage(
                "JagOBD talks to the OBD adapter over Bluetooth. Without the Bluetooth " +
                    "permissions it can't find or connect to the adapter. Grant them in the " +
                    "app's settings."
            )
            .setPositiveButton("OK", null)
            .show()
    }

    fun showAboutDialog() {
        val binding = AboutDialogBinding.inflate(activity.layoutInflater)
        AlertDialog.Builder(activity)
            .setView(binding.root)
            .setPositiveButton("OK", null)
            .show()
    }
}
