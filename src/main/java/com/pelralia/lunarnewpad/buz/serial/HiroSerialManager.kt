package com.pelralia.lunarnewpad.buz.serial

import com.cj.androidseriallibrary.Serial

/** One DTU channel. */
class HiroSerial(val serial: Serial)

object HiroSerialManager {

    private val paths = arrayOf("/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3", "/dev/ttyS4")

    /** The four DTU channels, null until opened. */
    val hiroSerials: Array<HiroSerial?> = arrayOfNulls(4)

    /** Opens each channel that is not open yet at [baud], framed by HiroSerialParser. */
    fun createSerials(baud: Int) {
        paths.forEachIndexed { i, path ->
            if (hiroSerials[i] == null) {
                hiroSerials[i] = HiroSerial(Serial(path, baud, HiroSerialParser))
            }
        }
    }
}
