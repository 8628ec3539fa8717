/*
 * Checks that the app runs App as its Application class and that the launcher activity is the
 * login screen, with the login button disabled at start.
 */
package com.pelralia.lunarnewpad

import android.app.Activity
import android.view.View
import com.pelralia.lunarnewpad.app.App
import com.pelralia.lunarnewpad.ui.LoginActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class AppStartTest : AppTestBase() {

    @Test
    fun launcherActivityShowsLoginWithButtonDisabled() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        // The launch intent comes from the manifest; the non-null assertion fails the test if
        // there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        assertTrue(activity is LoginActivity)
        assertFalse(activity.findViewById<View>(R.id.tv_login_login).isEnabled)
    }
}
