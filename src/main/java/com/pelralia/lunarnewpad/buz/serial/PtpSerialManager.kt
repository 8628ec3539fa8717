package com.pelralia.lunarnewpad.buz.serial

object PtpSerialManager {

    /** Opens the same four DTU channels at [baud]. */
    fun createSerials(baud: Int) {
        // Shares HiroSerialManager's channels, so whichever manager opens them first sets the
        // baud.
        HiroSerialManager.createSerials(baud)
    }
}
