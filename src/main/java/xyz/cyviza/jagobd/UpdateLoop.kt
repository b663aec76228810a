/*
 * Refreshes the UI repeatedly while read stays true.
 */
package xyz.cyviza.jagobd

import kotlinx.coroutines.yield

suspend fun MainActivity.updateLoop() {
    while (read) {
        // Lets other coroutines run between refreshes.
        yield()
        updateUI()
    }
}
