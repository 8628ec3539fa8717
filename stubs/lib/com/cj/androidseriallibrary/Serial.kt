// Stand-in for the serial port library (com.cj.androidseriallibrary; a device, not to be had here).
// A Serial keeps every frame written to it, and takes the bytes that the device side sends through
// onRead(): they run through the channel's parser, which hands each whole frame to the receivers
// and leaves what it could not use yet for the next bytes. Runs and tests play a DTU with it.
package com.cj.androidseriallibrary

import java.util.concurrent.CopyOnWriteArrayList

interface IReceiver {
    fun onReceive(data: ByteArray, serial: Serial)
}

interface SerialDataSource {
    /** Hands one whole frame to the receivers. */
    fun sendResult(data: ByteArray)
}

interface IDataParser {
    /** Cuts frames out of [bs] and sends them to [source]; returns the bytes left over, or null. */
    fun parse(bs: ByteArray, source: SerialDataSource): ByteArray?
}

class Serial(val path: String, val baudRate: Int, private val parser: IDataParser) : SerialDataSource {

    private val receivers = CopyOnWriteArrayList<IReceiver>()
    private var leftover = ByteArray(0)

    /** Every frame written to the device, oldest first. */
    val written = CopyOnWriteArrayList<ByteArray>()

    fun register(receiver: IReceiver) {
        receivers.addIfAbsent(receiver)
    }

    fun unRegister(receiver: IReceiver) {
        receivers.remove(receiver)
    }

    fun write(data: ByteArray) {
        written.add(data)
    }

    /** Bytes read from the device side. */
    @Synchronized
    fun onRead(bytes: ByteArray) {
        leftover = parser.parse(leftover + bytes, this) ?: ByteArray(0)
    }

    override fun sendResult(data: ByteArray) {
        receivers.forEach { it.onReceive(data, this) }
    }
}
