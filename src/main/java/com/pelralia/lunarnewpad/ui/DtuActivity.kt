/*
 * Runs the DTU check for one task on four channels. It reads the DTU type, the major/minor flag
 * and the task id from the intent, hands them to PepsiColaVM and starts its listener, then binds
 * each channel's panel to that channel's LiveData. Each log value adds one coloured line to the
 * panel. Each status value sets the result label, and any value other than 0 or 1 clears the log
 * and shows the waiting state.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.vm.PepsiColaVM
import com.cj.base.base.CBaseActivity

/** The DTU check: each of the four channels shows its log and its result. */
class DtuActivity : CBaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context, dtuType: Int) {
            // The short form skips the major/minor step and passes no task id.
            open(context, dtuType, false, null)
        }

        @JvmStatic
        fun open(context: Context, dtuType: Int, needMajorMinor: Boolean, taskId: String?) {
            val intent = Intent(context, DtuActivity::class.java)
            // These keys must match the ones read in onCreate.
            intent.putExtra("DTU_TYPE", dtuType)
            intent.putExtra("NEED_MAJOR_MINOR", needMajorMinor)
            intent.putExtra("TASK_ID", taskId)
            context.startActivity(intent)
        }
    }

    val vm by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(PepsiColaVM::class.java)
    }

    // log colours by CmdBean type: 0 failed, 1 passed, 2 in progress
    private val msgColors = intArrayOf(R.color.failed, R.color.passed, R.color.progress)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dtu)
        // The DTU type is shown in the title, with 0 when the extra is missing.
        findViewById<TextView>(R.id.tv_title_dtu).text = getString(R.string.dtu_title, intent.getIntExtra("DTU_TYPE", 0))
        vm.needMajorMinor = intent.getBooleanExtra("NEED_MAJOR_MINOR", false)
        // Null when the intent has no task id.
        vm.taskId = intent.getStringExtra("TASK_ID")
        vm.startListener()

        // Index i is the channel number used by msgBeans[i], statusBeans[i] and the receiver i
        // built by createReceivers. The name shown is i + 1, so the panel channel0_dtu is labelled
        // channel 1.
        intArrayOf(R.id.channel0_dtu, R.id.channel1_dtu, R.id.channel2_dtu, R.id.channel3_dtu).forEachIndexed { i, id ->
            val channel = findViewById<View>(id)
            val log = channel.findViewById<LinearLayout>(R.id.ll_log_channel)
            val status = channel.findViewById<TextView>(R.id.tv_status_channel)
            channel.findViewById<TextView>(R.id.tv_name_channel).text = getString(R.string.channel, i + 1)
            vm.msgBeans[i].observe(this, Observer {
                val line = TextView(this)
                line.text = it.msg
                // The message type must be 0, 1 or 2, because it indexes msgColors directly.
                line.setTextColor(getColor(msgColors[it.type]))
                // Lines build up in the panel until a reset status clears it.
                log.addView(line)
            })
            vm.statusBeans[i].observe(this, Observer {
                // -1 reset, 0 failed, 1 passed
                when (it) {
                    0 -> showStatus(status, R.string.status_failed, R.color.failed)
                    1 -> showStatus(status, R.string.status_passed, R.color.passed)
                    else -> {
                        // The else branch covers -1 and any other value: the old log is removed
                        // before the channel waits for the next DTU.
                        log.removeAllViews()
                        showStatus(status, R.string.status_waiting, R.color.waiting)
                    }
                }
            })
        }
    }

    /**
     * Both text and color are resource ids, resolved here.
     */
    private fun showStatus(status: TextView, text: Int, color: Int) {
        status.setText(text)
        status.setTextColor(getColor(color))
    }
}
