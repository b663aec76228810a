/*
 * Pushes one pass of readings into MainActivity's views and, when asked, rebuilds the DTC list.
 * Each text field is compared with a last-shown value kept on the activity, so those fields must
 * persist between calls. Two activity flags drive the list. request_dtc makes this pass fetch
 * active and pending codes and rebuild the adapter. clear_dtc clears the car's codes and then sets
 * request_dtc, so the next call reloads the list. Both paths end by hiding the progress bar.
 */
package xyz.cyviza.jagobd

suspend fun MainActivity.updateViews(
    activeRegenRet: String?,
    sootRet: String?,
    lastRegenRet: String?,
    egt1Ret: String?,
    egt3Ret: String?,
    egt4Ret: String?,
    tpms1Ret: String?,
    tpms2Ret: String?,
    tpms3Ret: String?,
    tpms4Ret: String?,
    vinRet: String?,
    odoRet: String?,
    lastServiceRet: String?,
    nextServiceRet: String?,
) {
    // Each field is written only when its value differs from the last one shown, so unchanged
    // readings cause no view update. A change to null is also written.
    if (activeRegenRet != lastActiveRegenValue) {
        lastActiveRegenValue = activeRegenRet
        active_regen_display.text = activeRegenRet
    }

    if (sootRet != lastDpfSootValue) {
        lastDpfSootValue = sootRet
        soot_display.text = sootRet
    }

    if (lastRegenRet != lastRegenValue) {
        lastRegenValue = lastRegenRet
        last_regen_display.text = lastRegenRet
    }

    if (egt1Ret != lastEgt1Value) {
        lastEgt1Value = egt1Ret
        egt1_temp_display.text = egt1Ret
    }

    if (egt3Ret != lastEgt3Value) {
        lastEgt3Value = egt3Ret
        egt3_temp_display.text = egt3Ret
    }

    if (egt4Ret != lastEgt4Value) {
        lastEgt4Value = egt4Ret
        egt4_temp_display.text = egt4Ret
    }

    if (tpms1Ret != lastTpms1Value) {
        lastTpms1Value = tpms1Ret
        tpms1_display.text = tpms1Ret
    }

    if (tpms2Ret != lastTpms2Value) {
        lastTpms2Value = tpms2Ret
        tpms2_display.text = tpms2Ret
    }

    if (tpms3Ret != lastTpms3Value) {
        lastTpms3Value = tpms3Ret
        tpms3_display.text = tpms3Ret
    }

    if (tpms4Ret != lastTpms4Value) {
        lastTpms4Value = tpms4Ret
        tpms4_display.text = tpms4Ret
    }

    if (vinRet != lastVinValue) {
        lastVinValue = vinRet
        vin_display.text = vinRet
    }

    if (odoRet != lastOdoValue) {
        lastOdoValue = odoRet
        odo_display.text = odoRet
    }

    if (lastServiceRet != lastLServiceValue) {
        lastLServiceValue = lastServiceRet
        last_service_display.text = lastServiceRet
    }

    if (nextServiceRet != lastNServiceValue) {
        lastNServiceValue = nextServiceRet
        next_service_display.text = nextServiceRet
    }

    // Checked after the field updates, so a list refresh happens in the same pass as the new
    // numbers.
    if (request_dtc) {
        // Clear existing items
        adapter.clear()
        // Notify right after clearing so the old entries are not kept on screen.
        adapter.notifyDataSetChanged()

        // Fetch active and pending DTC
        val activeDTC = dtc().trim()
        // Both lists are fetched before any item is added, so active entries always come before
        // pending ones in the adapter.
        val pendingDTC = pendingDTC().trim()

        // Handle active/current errors
        if (activeDTC.isNotBlank()) {
            // A comma means several codes, and each one is trimmed before lookup. For "P0401,
            // P2002" this adds two items. A single code is looked up as returned.
            if (activeDTC.contains(",")) {
                // For "P0401, P2002" the pieces are "P0401" and " P2002". The lookup uses the
                // trimmed code, while the item text keeps the piece as split.
                val codes = activeDTC.split(",")
                for (code in codes) {
                    val trimmedCode = code.trim()
                    val errorDescription =
                        getDescriptionForCode(trimmedCode) ?: "No description found for code $code"
                    // Each item has three lines: code, status and description.
                    val listItem = "$code\nStatus: Active\n$errorDescription"
                    adapter.add(listItem)
                }
            } else {
                // Without a comma, the whole trimmed string is treated as one code.
                val errorDescription =
                    getDescriptionForCode(activeDTC) ?: "No description found for code $activeDTC"
                val listItem = "$activeDTC\nStatus: Active\n$errorDescription"
                adapter.add(listItem)
            }
        } else {
            // Blank results still add a placeholder, so after a request the list always has at
            // least one active line and one pending line.
            adapter.add("No active DTC found")
        }

        // Handle pending/stored errors
        if (pendingDTC.isNotBlank()) {
            // Pending codes are parsed exactly like active ones; only the status text differs.
            if (pendingDTC.contains(",")) {
                val codes = pendingDTC.split(",")
                for (code in codes) {
                    val trimmedCode = code.trim()
                    val errorDescription =
                        getDescriptionForCode(trimmedCode) ?: "No description found for code $code"
                    val listItem = "$code\nStatus: Pending\n$errorDescription"
                    adapter.add(listItem)
                }
            } else {
                val errorDescription =
                    getDescriptionForCode(pendingDTC) ?: "No description found for code $pendingDTC"
                val listItem = "$pendingDTC\nStatus: Pending\n$errorDescription"
                adapter.add(listItem)
            }
        } else {
            adapter.add("No pending DTC found")
        }

        // Reset the flag so the list is rebuilt only once for each request.
        request_dtc = false
        // Hidden only after the list is rebuilt, so the bar stays up while the codes are read.
        layout_progressBar("hide")
    }

    // Runs after the request block, so a clear requested in this pass shows its result only in the
    // next call.
    if (clear_dtc) {
        clearDTC()
        layout_progressBar("hide")
        // Reset once the clear has run, so the same clear is not sent again on the next pass.
        clear_dtc = false
        // Setting request_dtc makes the next pass reload the list after the clear.
        request_dtc = true
    }
}
