package com.pelralia.lunarnewpad

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import backend.BackEnd
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.app.SERVER_URL
import com.pelralia.lunarnewpad.buz.serial.HiroSerialManager
import com.pelralia.lunarnewpad.ui.LoginActivity
import com.pelralia.lunarnewpad.ui.MainActivity
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Each test has its own stub back end on 127.0.0.1, with the app pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var backEnd: BackEnd

    @Before
    fun startBackEnd() {
        // A fresh back end for each test, so changed passwords and reported results never carry
        // over.
        backEnd = BackEnd(File("stubs/server/backend.json")).start()
        // Set before any screen starts, so every api() call reaches this stub.
        Hawk.put(SERVER_URL, backEnd.url)
        // The channels are a process-wide singleton. Clearing them makes each test open new Serial
        // objects.
        HiroSerialManager.hiroSerials.fill(null)
    }

    @After
    fun stopBackEnd() {
        backEnd.stop()
    }

    /** Runs the main looper until [done] holds, while the HTTP calls go on in their own threads. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Idling the main looper runs the Retrofit callbacks posted there. The short sleep
            // lets the HTTP threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Taps entry [pos] of a dialog's list. */
    fun clickRow(dialog: Dialog, pos: Int) {
        (dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(pos).performClick()
    }

    /** Taps entry [pos] of the person menu. */
    fun menu(main: MainActivity, pos: Int) {
        main.findViewById<View>(R.id.iv_more_main).performClick()
        clickRow(ShadowDialog.getLatestDialog(), pos)
    }

    /** The grid's cell of task [pos], laid out. */
    fun cell(main: MainActivity, pos: Int): View {
        val grid = main.findViewById<RecyclerView>(R.id.rcv_main)
        // Laid out by hand at 1080x1920 so the grid binds its cells. Otherwise no view holder may
        // exist.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        return grid.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Types [name] and [pwd] into a new login screen and taps login. */
    fun tryLogin(name: String, pwd: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_username_login).setText(name)
        login.findViewById<EditText>(R.id.et_pwd_login).setText(pwd)
        login.findViewById<View>(R.id.tv_login_login).performClick()
        return login
    }

    /** Logs in, and opens the main screen that the login starts, with its tasks loaded. */
    fun login(name: String = "worker1", pwd: String = "123456"): MainActivity {
        val login = tryLogin(name, pwd)
        // Login finishes itself after starting the main screen.
        waitUntil { login.isFinishing }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // Either answer ends the wait, so a failed task load still returns.
        waitUntil { main.vm.getTaskGetActionLiveData().value != null }
        return main
    }
}
