// Stand-in for the maker's base library (com.cj.base, not to be had here): toast() and ByteUtils.
package com.cj.base.utils

import android.content.Context
import android.widget.Toast

/** The application context that toast() shows on; the app sets it at start. */
lateinit var appContext: Context

fun toast(msg: String) {
    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
}

object ByteUtils {
    /** Upper-case hex, two digits a byte, no separator. */
    @JvmStatic
    fun byteToHex(bytes: ByteArray): String {
        return bytes.joinToString("") { "%02X".format(it) }
    }

    @JvmStatic
    fun hexStringToBytes(hex: String): ByteArray {
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
