package com.pelralia.lunarnewpad

import android.content.Intent
import com.pelralia.lunarnewpad.ui.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class UpdateTest : AppTestBase() {

    /** Asks for an update from the menu and waits until the progress dialog closes. */
    private fun update(main: MainActivity) {
        menu(main, 3)
        val progress = ShadowDialog.getLatestDialog()
        waitUntil { !progress.isShowing }
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        val main = login()
        update(main)
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        val bytes = main.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() }
        assertArrayEquals(File("stubs/server/update.apk").readBytes(), bytes)
    }

    @Test
    fun sameVersionSaysSo() {
        backEnd.data.version.versionCode = 4
        val main = login()
        update(main)
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun backEndDownShowsTheError() {
        val main = login()
        backEnd.stop()
        update(main)
        assertFalse(ShadowToast.getTextOfLatestToast().isNullOrEmpty())
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
