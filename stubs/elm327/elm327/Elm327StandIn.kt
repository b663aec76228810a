// Test stand-in for an ELM327 Bluetooth adapter (a device, which is not rebuilt here): answers
// each request as the adapter would on a CAN 11-bit car with headers off, from a CarState.
package elm327

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.roundToLong

class Elm327StandIn(val car: CarState) {
    private val received = mutableListOf<String>()

    // The requests received so far, spaces removed and upper-cased, e.g. "ATZ", "04"
    val requests: List<String>
        get() = synchronized(received) { received.toList() }

    @Volatile
    private var running = false
    private var thread: Thread? = null
    private var echo = true
    private var spaces = true

    fun start(requests: InputStream, replies: OutputStream) {
        running = true
        thread = Thread { serve(requests, replies) }.apply {
            isDaemon = true
            start()
        }
    }

    fun stop() {
        running = false
        thread?.interrupt()
    }

    private fun serve(input: InputStream, output: OutputStream) {
        val request = StringBuilder()
        while (running) {
            // A java pipe throws while the thread that wrote to it last is dead; the next write
            // from a live thread mends it, so keep reading
            val next = try {
                input.read()
            } catch (e: IOException) {
                -1
            }
            when (next) {
                -1 -> pause()
                '\r'.code -> {
                    send(output, reply(request.toString()))
                    request.clear()
                }
                else -> request.append(next.toChar())
            }
        }
    }

    // Retries while the pipe's last reader thread is dead, until the app reads again
    private fun send(output: OutputStream, text: String) {
        while (running) {
            try {
                output.write(text.toByteArray())
                output.flush()
                return
            } catch (e: IOException) {
                pause()
            }
        }
    }

    private fun pause() {
        try {
            Thread.sleep(20)
        } catch (e: InterruptedException) {
            // stop() was called
        }
    }

    private fun reply(text: String): String {
        val request = text.replace(" ", "").uppercase()
        synchronized(received) { received.add(request) }
        val echoed = if (echo) "$text\r" else ""
        val answer = if (request.startsWith("AT")) atReply(request.substring(2)) else obdReply(request)
        return "$echoed$answer\r\r>"
    }

    private fun atReply(command: String): String = when {
        // Only echo and spaces are reset here, while a real ELM327 restores all of its settings on
        // ATZ.
        command == "Z" -> {
            echo = true
            spaces = true
            "ELM327 v1.5"
        }
        command == "I" -> "ELM327 v1.5"
        command == "@1" -> "OBDII to RS232 Interpreter"
        // Always A6, whatever ATSP chose, while a real ELM327 reports the protocol in use,
        // prefixed with A when automatic search found it.
        command == "DPN" -> "A6"
        // The H, L, M and AT commands only answer OK, so headers and linefeeds never appear in a
        // reply, while a real ELM327 adds them after ATH1 or ATL1.
        command.matches(Regex("[ELSHM][01]|AT[012]|SP[0-9A-C]")) -> {
            when (command) {
                "E0", "E1" -> echo = command == "E1"
                "S0", "S1" -> spaces = command == "S1"
            }
            "OK"
        }
        else -> "?"
    }

    private fun obdReply(request: String): String = when (request) {
        "22057B" -> car.regenActive?.let { single(request, if (it) 0x08 else 0, 1) }
        "22042C" -> car.sootPercent?.let { single(request, (it * 65535 / 100).roundToLong(), 2) }
        "220434" -> car.distanceSinceRegenKm?.let {
            single(request, (it / 1.609344 * 1054.6347).roundToLong(), 4)
        }
        "222076", "222077", "222078", "222079" -> car.tpmsKpa[request.last() - '6']?.let {
            single(request, (it / 1.373).roundToLong(), 2)
        }
        "22DD01" -> car.odometerKm?.let { single(request, it.toLong(), 3) }
        "220542" -> car.lastServiceKm?.let { single(request, it.toLong(), 2) }
        "220396" -> car.nextServiceKm?.let { single(request, it.toLong(), 2) }
        "0178" -> egtReply()
        "0902" -> car.vin?.let { vin -> frames(listOf(0x49, 0x02, 0x01) + vin.map { it.code }) }
        "03" -> dtcReply(0x43, car.storedDtcs)
        "07" -> dtcReply(0x47, car.pendingDtcs)
        "04" -> {
            car.storedDtcs.clear()
            car.pendingDtcs.clear()
            "44"
        }
        else -> null
    } ?: "NO DATA"

    // Sensors 1, 3 and 4 as raw (°C + 40) * 10; sensor 2 is not fitted and, like any sensor the
    // car does not report, sends raw 0
    private fun egtReply(): String? {
        if (car.egt1 == null && car.egt3 == null && car.egt4 == null) return null
        val sensors = listOf(car.egt1, null, car.egt3, car.egt4).flatMap { celsius ->
            bytes(celsius?.let { ((it + 40) * 10).roundToLong() } ?: 0, 2)
        }
        return frames(listOf(0x41, 0x78, 0x1F) + sensors)
    }

    // The count, then 2 bytes a code: the letter (P, C, B, U = 0-3) in the top two bits, e.g.
    // P0133 -> 01 33, U1100 -> D1 00
    private fun dtcReply(mode: Int, codes: List<String>): String =
        line(listOf(mode, codes.size) + codes.flatMap { code ->
            bytes((("PCBU".indexOf(code[0]) shl 14) + code.substring(1).toInt(16)).toLong(), 2)
        })

    // One frame: the request's mode + 0x40, its pid, then the value in count bytes
    private fun single(request: String, value: Long, count: Int): String {
        val header = request.chunked(2) { it.toString().toInt(16) }
        return line(listOf(header[0] + 0x40) + header.drop(1) + bytes(value, count))
    }

    // Several frames: the byte count, then "0:" with 6 bytes and "1:", "2:", ... with 7 bytes
    // each, the last one padded with 00
    private fun frames(data: List<Int>): String {
        val padded = data + List((7 - (data.size - 6) % 7) % 7) { 0 }
        val chunks = listOf(padded.take(6)) + padded.drop(6).chunked(7)
        val separator = if (spaces) " " else ""
        return (listOf("%03X".format(data.size)) + chunks.mapIndexed { index, chunk ->
            "%X:".format(index % 16) + separator + line(chunk)
        }).joinToString("\r")
    }

    private fun line(bytes: List<Int>): String =
        bytes.joinToString(if (spaces) " " else "") { "%02X".format(it) }

    private fun bytes(value: Long, count: Int): List<Int> =
        (count - 1 downTo 0).map { ((value shr (8 * it)) and 0xFF).toInt() }
}
