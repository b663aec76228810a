/*
 * Starts MainActivity's updateLoop in the given scope and stores its Job on the activity.
 */
package xyz.cyviza.jagobd

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The launched coroutine is kept in job so it can be cancelled later.
 */
fun MainActivity.launchUpdateLoop(scope: CoroutineScope) {
    // UI update loop
    job = scope.launch {
        updateLoop()
    }
}
