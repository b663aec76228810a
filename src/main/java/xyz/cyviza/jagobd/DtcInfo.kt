/*
 * Pairs a trouble code with its text; DtcInfoAA names the same type.
 */
package xyz.cyviza.jagobd

/**
 * One entry of res/raw/dtc: a trouble code and its description.
 */
data class DtcInfo(val code: String, val description: String)

typealias DtcInfoAA = DtcInfo
