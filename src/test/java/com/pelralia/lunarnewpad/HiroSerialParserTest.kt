package com.pelralia.lunarnewpad

import com.pelralia.lunarnewpad.buz.serial.HiroSerialParser
import com.cj.androidseriallibrary.IReceiver
import com.cj.androidseriallibrary.Serial
import org.junit.Assert.assertEquals
import org.junit.Test

class HiroSerialParserTest {

    private val frames = ArrayList<List<Byte>>()
    private val serial = Serial("/dev/ttyS1", 115200, HiroSerialParser).apply {
        register(object : IReceiver {
            override fun onReceive(data: ByteArray, serial: Serial) {
                frames.add(data.toList())
            }
        })
    }

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun twoFramesInOneRead() {
        serial.onRead(bytes(0x55, 5, 0x0C, 1, 0x5D, 0x55, 5, 0x0C, 2, 0x5E))
        assertEquals(listOf(bytes(0x55, 5, 0x0C, 1, 0x5D).toList(), bytes(0x55, 5, 0x0C, 2, 0x5E).toList()), frames)
    }

    @Test
    fun frameSplitOverTwoReadsComesOnce() {
        serial.onRead(bytes(0x55, 5, 0x0C, 1, 0x5D, 0x55, 5, 0x0C))
        serial.onRead(bytes(2, 0x5E))
        assertEquals(listOf(bytes(0x55, 5, 0x0C, 1, 0x5D).toList(), bytes(0x55, 5, 0x0C, 2, 0x5E).toList()), frames)
    }

    @Test
    fun falseStartIsSkipped() {
        serial.onRead(bytes(0x55, 0x55, 0x40, 0x55, 5, 0x0C, 1, 0x5D))
        assertEquals(listOf(bytes(0x55, 5, 0x0C, 1, 0x5D).toList()), frames)
    }
}
