// Stand-in replacement for the OBD library, which no registry serves; written from the app's
// calls only.
package com.github.eltonvs.obd.connection

import com.github.eltonvs.obd.command.ATCommand
import com.github.eltonvs.obd.command.NoDataException
import com.github.eltonvs.obd.command.NonNumericResponseException
import com.github.eltonvs.obd.command.ObdCommand
import com.github.eltonvs.obd.command.ObdRawResponse
import com.github.eltonvs.obd.command.ObdResponse
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ObdDeviceConnection(
    private val inputStream: InputStream,
    private val outputStream: OutputStream,
) {
    // The latest raw reply to each request text
    private val responseCache = mutableMapOf<String, ObdRawResponse>()

    // One exchange at a time, as the app's screens may ask from several coroutines at once; a
    // cancelled caller still reads its reply, so that the next exchange doesn't get it
    private val lock = Mutex()

    /**
     * The library's run also takes a retry count and retries the read; this stub has neither and
     * reads each reply once.
     */
    suspend fun run(command: ObdCommand, useCache: Boolean = false, delayTime: Long = 0): ObdResponse {
        val request = command.requestText
        // This stub caches every fresh reply, even when useCache is false, whereas the library
        // stores a reply only when useCache is set.
        val rawResponse = lock.withLock {
            withContext(NonCancellable) {
                (responseCache[request]?.takeIf { useCache } ?: exchange(request, delayTime))
                    .also { responseCache[request] = it }
            }
        }

        if (rawResponse.value.replace(" ", "").contains("NODATA")) {
            throw NoDataException(command, rawResponse)
        }
        if (command !is ATCommand && !rawResponse.processedValue.matches(Regex("[0-9A-Fa-f]+"))) {
            throw NonNumericResponseException(command, rawResponse)
        }
        return ObdResponse(command, rawResponse, command.handler(rawResponse), command.defaultUnit)
    }

    // Sends the request and reads the reply up to the adapter's '>' prompt
    private suspend fun exchange(request: String, delayTime: Long): ObdRawResponse {
        val start = System.currentTimeMillis()
        outputStream.write("$request\r".toByteArray())
        outputStream.flush()
        delay(delayTime)

        val reply = StringBuilder()
        while (true) {
            val next = inputStream.read()
            if (next == -1 || next == '>'.code) break
            reply.append(next.toChar())
        }
        return ObdRawResponse(reply.toString().trim(), System.currentTimeMillis() - start)
    }
}
