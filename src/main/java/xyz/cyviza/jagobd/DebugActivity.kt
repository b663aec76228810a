/*
 * Reads Logger's file from internal storage once, in onCreate, and shows it. Save writes that same
 * text to a new timestamped file in external storage, so lines logged after the screen opened are
 * not in the saved copy.
 */
package xyz.cyviza.jagobd

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import unnamed.Logger
import xyz.cyviza.jagobd.databinding.ActivityDebugBinding

/**
 * Shows the app's log, the file that Logger writes. Save copies it to a file in the app's external
 * files folder and says where.
 */
class DebugActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // A missing log file is shown, and saved, as empty text.
        val log = File(filesDir, Logger.LOG_FILE_NAME).let { if (it.exists()) it.readText() else "" }
        binding.debugText.text = log

        binding.save.setOnClickListener {
            // The timestamp goes down to the second, so two saves in the same second write to the
            // same file name.
            val time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy_HH-mm-ss"))
            val file = File(getExternalFilesDir(null), "JagOBD_debug_log_$time.txt")
            file.writeText(log)
            Toast.makeText(this, "Log saved in " + file.absolutePath + '.', Toast.LENGTH_LONG).show()
        }
    }
}
