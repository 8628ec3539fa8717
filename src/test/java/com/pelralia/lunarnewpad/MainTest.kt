package com.pelralia.lunarnewpad

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.buz.serial.HiroSerialManager
import com.pelralia.lunarnewpad.ui.DtuActivity
import com.pelralia.lunarnewpad.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainTest : AppTestBase() {

    private fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun gridShowsTheWorkersTasks() {
        val main = login()
        assertEquals("张工", main.findViewById<TextView>(R.id.tv_name_title).text.toString())
        assertEquals("DTU模块检测", main.findViewById<TextView>(R.id.tv_title_main).text.toString())
        assertEquals(3, main.findViewById<RecyclerView>(R.id.rcv_main).adapter!!.itemCount)
        assertEquals("整机检测", (cell(main, 2) as TextView).text.toString())
        assertEquals(true, main.visible(R.id.rcv_main))
        assertEquals(false, main.visible(R.id.tv_notask_main))
    }

    @Test
    fun workerWithNoTasksSeesTheNoTaskViews() {
        val main = login("worker2", "654321")
        assertEquals(true, main.visible(R.id.iv_notask_main))
        assertEquals(true, main.visible(R.id.tv_notask_main))
        assertEquals(false, main.visible(R.id.rcv_main))
    }

    @Test
    fun onlyCheckTypeZeroOpensTheDtuScreen() {
        val main = login()
        cell(main, 2).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        cell(main, 0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DtuActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("DTU_TYPE", 0))
        assertEquals(true, intent.getBooleanExtra("NEED_MAJOR_MINOR", false))
        assertEquals("T1001", intent.getStringExtra("TASK_ID"))
    }

    @Test
    fun firstTasksDtuTypePicksThePorts() {
        login()
        assertEquals(115200, HiroSerialManager.hiroSerials[3]!!.serial.baudRate)
        HiroSerialManager.hiroSerials.fill(null)
        login("worker3", "888888")
        assertEquals(9600, HiroSerialManager.hiroSerials[0]!!.serial.baudRate)
    }
}
