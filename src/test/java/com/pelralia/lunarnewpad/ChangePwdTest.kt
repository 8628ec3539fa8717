/*
 * Exercises the change-password screen against the stub back end. It covers a matching change that
 * lets the new password in and keeps the old one out, a wrong old password, and two new entries
 * that differ.
 */
package com.pelralia.lunarnewpad

import android.view.View
import android.widget.EditText
import com.pelralia.lunarnewpad.ui.ChangePwdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ChangePwdTest : AppTestBase() {

    /**
     * Logs in, opens the change screen from the person menu, fills the three fields and taps Save.
     */
    private fun change(old: String, new: String, again: String): ChangePwdActivity {
        val main = login()
        // Entry 0 of the person menu starts the change screen, which is built from the started
        // intent.
        menu(main, 0)
        val screen = Robolectric.buildActivity(ChangePwdActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val save = screen.findViewById<View>(R.id.tv_save_changepwd)
        screen.findViewById<EditText>(R.id.et_old_changepwd).setText(old)
        screen.findViewById<EditText>(R.id.et_new_changepwd).setText(new)
        // With only two of the three fields filled, Save must still be disabled.
        assertFalse(save.isEnabled)
        screen.findViewById<EditText>(R.id.et_again_changepwd).setText(again)
        save.performClick()
        return screen
    }

    @Test
    fun newPasswordReplacesTheOld() {
        val screen = change("123456", "abc999", "abc999")
        waitUntil { screen.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // The old password must now be refused: the test waits for false.
        val refused = tryLogin("worker1", "123456")
        waitUntil { refused.vm.loginActionLiveData.value == false }
        // login() waits for the login screen to finish, so it times out if the new password is
        // refused.
        login("worker1", "abc999")
    }

    @Test
    fun wrongOldPasswordIsRefused() {
        val screen = change("000000", "abc999", "abc999")
        waitUntil { screen.vm.changeActionLiveData.value == false }
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        // The stub's first account still holds the original password.
        assertEquals("123456", backEnd.data.accounts[0].pwd)
    }

    @Test
    fun differentNewPasswordsAreNotSent() {
        val screen = change("123456", "abc999", "abc998")
        // No wait is needed: the mismatch is found on the tap itself, and no request is sent.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast())
        assertTrue(!screen.isFinishing && screen.vm.changeActionLiveData.value == null)
    }
}
