package com.pelralia.lunarnewpad.buz.serial

import com.cj.androidseriallibrary.IDataParser
import com.cj.androidseriallibrary.SerialDataSource

object HiroSerialParser: IDataParser {
    override fun parse(bs: ByteArray, source: SerialDataSource): ByteArray? {
        try {
            var index = 0
            while (index < bs.size) {
                // 0x55 marks a frame start; the next byte holds the frame length
                if (bs[index].toInt() == 0x55) {
                    // A byte after 0x55 whose third byte exceeds 33 is treated as a false start,
                    // so scanning moves on one byte.
                    if ((index + 2) < bs.size && (bs[index + 2].toInt() and 0x0ff) > 33) {
                        index++
                        continue
                    }
                    // A frame is emitted only when its declared length fits in the buffer;
                    // otherwise the buffer from this frame's start is returned unconsumed.
                    if ((index + 1) < bs.size && (bs[index + 1].toInt() and 0x0ff) < (bs.size - index + 1)) {
                        val length = bs[index + 1].toInt() and 0x0ff
                        source.sendResult(bs.copyOfRange(index, index + length))
                        // Skip to the frame's last byte so the index++ below lands on the next
                        // frame; a length of 0 still advances one byte.
                        index += maxOf(length - 1, 0)
                    } else return bs.copyOfRange(index, bs.size)
                }
                index++
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, for example copyOfRange with a bad length, discards the buffer by
            // returning null.
            return null
        }
        return null
    }
}
