/*
 * Drives channel 0's serial directly. onRead feeds bytes as if the DTU sent them, and written
 * records what the app sent. Each test then checks the frames written, the channel panel's status
 * and log, and what the stub back end received. openTask must run first in each test, because it
 * sets dtu and serial.
 */
package com.pelralia.lunarnewpad

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pelralia.lunarnewpad.app.padCode
import com.pelralia.lunarnewpad.buz.serial.HiroSerialManager
import com.pelralia.lunarnewpad.ui.DtuActivity
import com.pelralia.lunarnewpad.ui.MacSetActivity
import com.pelralia.lunarnewpad.ui.MainActivity
import com.cj.androidseriallibrary.Serial
import com.cj.base.utils.ByteUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Plays a DTU on channel 0 of the DTU screen, opened from a task. */
class DtuTest : AppTestBase() {

    /**
     * Both fields are set by openTask.
     */
    private lateinit var dtu: DtuActivity
    private lateinit var serial: Serial

    /**
     * Tapping grid cell pos starts DtuActivity, which the test builds from the started intent.
     * Channel 0 must be open by then, because AppTestBase clears the channels before each test.
     */
    private fun openTask(pos: Int, main: MainActivity = login()) {
        cell(main, pos).performClick()
        dtu = Robolectric.buildActivity(DtuActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        serial = HiroSerialManager.hiroSerials[0]!!.serial
    }

    /** A frame as a DTU sends it: 0x55, length, command, payload, XOR of the bytes before. */
    private fun frame(command: Int, payload: ByteArray): ByteArray {
        // The length counts the three header bytes, the payload and the check byte: a 2-byte
        // payload gives 6.
        val bytes = byteArrayOf(0x55, (payload.size + 4).toByte(), command.toByte()) + payload
        // The check byte is the XOR of all the bytes before it, folded as Ints and cut back to one
        // byte.
        return bytes + bytes.fold(0) { xor, b -> xor xor b.toInt() }.toByte()
    }

    /** Each text after its length byte. */
    private fun texts(vararg texts: String) = texts.fold(ByteArray(0)) { all, t -> all + t.length.toByte() + t.toByteArray() }

    /**
     * The text of channel 0's result label.
     */
    private fun status(): String = dtu.findViewById<View>(R.id.channel0_dtu).findViewById<TextView>(R.id.tv_status_channel).text.toString()

    /**
     * Channel 0's log lines, in the order they were added.
     */
    private fun log(): List<String> {
        val log = dtu.findViewById<View>(R.id.channel0_dtu).findViewById<LinearLayout>(R.id.ll_log_channel)
        return (0 until log.childCount).map { (log.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * The frame with this command that was written last. The command is byte 2 of a frame, and
     * shorter writes are skipped.
     */
    private fun written(command: Int) = serial.written.lastOrNull { it.size > 2 && it[2] == command.toByte() }

    /**
     * A 0x21 frame that carries the battery reading given here; the other bytes stay fixed in
     * every test.
     */
    private fun power(battery: String) = frame(0x21, byteArrayOf(0, 3, 0, 1) + texts(battery, "12.0"))

    /** The key test and the self-check of a DTU whose serial is SN01. */
    private fun selfCheck(vararg majorMinor: String) {
        // The 0x10 frame comes first; the two 0x0C frames then arrive together in one read.
        serial.onRead(frame(0x10, texts("PIC7")))
        serial.onRead(frame(0x0C, byteArrayOf(1)) + frame(0x0C, byteArrayOf(2)))
        // The test waits for the app's first write before sending the 0x0B answer.
        waitUntil { serial.written.isNotEmpty() }
        // Seventeen fixed texts, with the serial SN01 as the eleventh, followed by any extra texts
        // passed in.
        serial.onRead(frame(0x0B, texts("ok", "ok", "a", "4.1", "4.0", "mac", "b", "-60", "smac", "v1", "SN01",
            "iccid", "c", "d", "ok", "bt", "v2", *majorMinor)))
    }

    @Test
    fun powerInRangeSendsTheSavedMac() {
        val main = login()
        menu(main, 2)
        val macSet = Robolectric.buildActivity(MacSetActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        macSet.findViewById<EditText>(R.id.et_mac_macset).setText("AA:BB:CC:DD:EE:01")
        macSet.findViewById<View>(R.id.tv_save_macset).performClick()
        openTask(1, main)
        serial.onRead(power("4.0"))
        // The expected payload is the saved MAC without colons, led by its length 12 in the
        // texts() layout.
        assertArrayEquals(frame(0x0A, byteArrayOf(12) + "AABBCCDDEE01".toByteArray()), written(0x0A))
    }

    @Test
    fun powerOutOfRangeFails() {
        openTask(1)
        serial.onRead(power("3.0"))
        waitUntil { status() == "未通过" }
        // No 0x0A frame is sent when the reading is out of range.
        assertEquals(null, written(0x0A))
    }

    @Test
    fun selfCheckIsKeptByTheBackEnd() {
        openTask(1)
        selfCheck("uuid", "10001", "5")
        waitUntil { status() == "通过" }
        // Exactly one result must reach the back end. Task 1 of the stub data has id T1002.
        val result = backEnd.results.single()
        assertEquals("SN01", result.get("deviceSnCode").asString)
        assertEquals("T1002", result.get("taskId").asString)
        assertEquals(padCode, result.get("stationCode").asString)
        assertTrue(result.get("dtuCheckResult").asBoolean)
        assertTrue(result.getAsJsonArray("autoProps").any { it.asJsonObject.get("code")?.asString == "PicNumber" })
        assertTrue(log().contains("上报成功"))
    }

    @Test
    fun selfCheckWithoutBothKeysIsNotReported() {
        openTask(1)
        // Only the 0x0C frame with 1 is sent before the 0x0B frame, so no report must start.
        // Everything arrives in one read, so the log can be checked at once.
        serial.onRead(frame(0x10, texts("PIC7")) + frame(0x0C, byteArrayOf(1)) + frame(0x0B, texts("ok")))
        assertTrue(log().contains("PIC7") && !log().contains("开始上报服务器"))
    }

    @Test
    fun selfCheckCutShortFails() {
        openTask(1)
        serial.onRead(frame(0x10, texts("PIC7")) + frame(0x0C, byteArrayOf(1)) + frame(0x0C, byteArrayOf(2)))
        // A trailing byte 9 follows the two texts; in the texts() layout it is a length with no
        // text after it.
        serial.onRead(frame(0x0B, texts("ok", "ok") + 9))
        waitUntil { status() == "未通过" }
        // A failed self-check must not be reported.
        assertEquals(0, backEnd.results.size)
    }

    @Test
    fun majorMinorIsWrittenAndConfirmed() {
        // Task 0 leads to the 0x0F and 0x0D writes that follow the self-check.
        openTask(0)
        selfCheck()
        waitUntil { written(0x0F) != null }
        val uid = ByteUtils.hexStringToBytes("FDA50693A4E24FB1AFCFC6EB07647825")
        // The app writes the uid as a 0x0F frame, and the DTU echoes it back.
        assertArrayEquals(frame(0x0F, uid), written(0x0F))
        serial.onRead(frame(0x0F, uid))
        val pair = byteArrayOf(0x27, 0x11, 0, 1)
        // After the echoed uid, the app writes this 0x0D payload, and the matching echo lets the
        // check pass.
        assertArrayEquals(frame(0x0D, pair), written(0x0D))
        serial.onRead(frame(0x0D, pair))
        waitUntil { status() == "通过" }
        val confirmation = backEnd.confirmations.single()
        // The confirmation's mac holds SN01, the serial from the self-check.
        assertEquals("SN01", confirmation.get("mac").asString)
        assertEquals("T1001", confirmation.get("taskId").asString)
    }

    @Test
    fun majorMinorThatDiffersResetsTheDtu() {
        openTask(0)
        selfCheck()
        waitUntil { written(0x0F) != null }
        serial.onRead(frame(0x0F, ByteUtils.hexStringToBytes("FDA50693A4E24FB1AFCFC6EB07647825")))
        // The echo differs from the pair written in its last byte.
        serial.onRead(frame(0x0D, byteArrayOf(0x27, 0x11, 0, 2)))
        // After a mismatched echo, the app writes a 0x0D frame of zeros and sends no confirmation.
        assertArrayEquals(frame(0x0D, byteArrayOf(0, 0, 0, 0)), written(0x0D))
        assertEquals(0, backEnd.confirmations.size)
    }
}
