package com.pelralia.lunarnewpad

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelralia.lunarnewpad.app.SET_RANGE
import com.pelralia.lunarnewpad.ui.MacSetActivity
import com.pelralia.lunarnewpad.ui.MainActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MacSetTest : AppTestBase() {

    private fun open(main: MainActivity, pos: Int): MacSetActivity {
        menu(main, pos)
        return Robolectric.buildActivity(MacSetActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun MacSetActivity.save(text: String) {
        findViewById<EditText>(R.id.et_mac_macset).setText(text)
        findViewById<View>(R.id.tv_save_macset).performClick()
    }

    @Test
    fun savedMacIsShownOnTheNextVisit() {
        val main = login()
        val macSet = open(main, 2)
        assertFalse(macSet.findViewById<View>(R.id.tv_save_macset).isEnabled)
        macSet.save("AA:BB:CC:DD:EE:01")
        assertEquals("MAC保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(macSet.isFinishing)
        assertEquals("AA:BB:CC:DD:EE:01", open(main, 2).findViewById<EditText>(R.id.et_mac_macset).text.toString())
    }

    @Test
    fun thresholdsAreCheckedBeforeTheyAreKept() {
        val range = open(login(), 4)
        assertEquals("设置阈值", range.findViewById<TextView>(R.id.mtitle).text.toString())
        mapOf("5;10;1.5-3.0" to "格式错误", "x;10;1.5-3.0;20-40" to "1,2位格式错误", "5;10;-1.5-3.0;20-40" to "3位格式错误")
            .forEach { (text, refusal) ->
                range.save(text)
                assertEquals(refusal, ShadowToast.getTextOfLatestToast())
            }
        assertFalse(Hawk.contains(SET_RANGE))
        range.save("5;10;1.5-3.0;20-40")
        assertEquals("5;10;1.5-3.0;20-40", Hawk.get<String>(SET_RANGE))
        assertTrue(range.isFinishing)
    }
}
