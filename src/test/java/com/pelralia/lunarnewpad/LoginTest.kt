package com.pelralia.lunarnewpad

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelralia.lunarnewpad.app.LOGIN_INFO
import com.pelralia.lunarnewpad.app.LoginController
import com.pelralia.lunarnewpad.ui.LoginActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTestBase() {

    @Test
    fun loginButtonNeedsBothFields() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = login.findViewById<View>(R.id.tv_login_login)
        login.findViewById<EditText>(R.id.et_username_login).setText("worker1")
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.et_pwd_login).setText("123456")
        assertTrue(button.isEnabled)
        login.findViewById<EditText>(R.id.et_username_login).setText("")
        assertFalse(button.isEnabled)
    }

    @Test
    fun wrongPasswordIsRefusedWithTheBackEndsMessage() {
        val login = tryLogin("worker1", "wrong")
        waitUntil { login.vm.loginActionLiveData.value != null }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun loginOpensMainAndIsRestoredOnTheNextStart() {
        val main = login()
        assertEquals("张工", main.findViewById<TextView>(R.id.tv_name_title).text.toString())
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("worker1", again.findViewById<EditText>(R.id.et_username_login).text.toString())
        assertEquals("123456", again.findViewById<EditText>(R.id.et_pwd_login).text.toString())
    }

    @Test
    fun logoutFromTheMenuDropsTheLogin() {
        val main = login()
        menu(main, 1)
        clickRow(ShadowDialog.getLatestDialog(), 1)
        assertTrue(Hawk.contains(LOGIN_INFO))
        assertEquals(null, shadowOf(main).nextStartedActivity)

        menu(main, 1)
        clickRow(ShadowDialog.getLatestDialog(), 0)
        assertFalse(Hawk.contains(LOGIN_INFO))
        assertEquals(true, LoginController.toLoginLiveData.value)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
