/*
 * Lets the logged-in worker change their password. Save is enabled once all three fields have
 * text. Tapping it checks that the two new entries match, then shows a progress dialog and asks
 * ChangePwdVM to send the old and new passwords. The dialog closes on the view model's answer: on
 * true a success toast appears and the screen closes, on false the screen stays open for another
 * try.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.vm.ChangePwdVM
import com.cj.base.base.CBaseActivity
import com.cj.base.utils.toast
import kotlinx.android.synthetic.main.activity_change_pwd.*

class ChangePwdActivity : CBaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, ChangePwdActivity::class.java))
        }
    }

    // NewInstanceFactory builds ChangePwdVM through its no-argument constructor, and the provider
    // keeps the same instance for this activity.
    val vm by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(ChangePwdVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd)

        // Save is enabled only while all three fields have text.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after any of the three fields changes. For example, with the old and new
                // fields filled but the confirmation empty, Save stays disabled.
                tv_save_changepwd.isEnabled = et_old_changepwd.text.isNotEmpty() &&
                        et_new_changepwd.text.isNotEmpty() && et_again_changepwd.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        et_old_changepwd.addTextChangedListener(watcher)
        et_new_changepwd.addTextChangedListener(watcher)
        et_again_changepwd.addTextChangedListener(watcher)

        tv_save_changepwd.setOnClickListener {
            // A mismatch stops here before any request, so changeActionLiveData keeps its previous
            // value and no dialog is shown.
            if (et_new_changepwd.text.toString() != et_again_changepwd.text.toString()) {
                toast(getString(R.string.pwd_not_same))
                return@setOnClickListener
            }
            // The dialog is shown before the request; only the observer below dismisses it, and
            // the observer runs for both true and false.
            showDialog()
            vm.changePwd(et_old_changepwd.text.toString(), et_new_changepwd.text.toString())
        }

        vm.changeActionLiveData.observe(this, Observer {
            dismissDialog()
            // On false the error has already been reported by handleError in the view model, so
            // the screen only closes the dialog.
            if (it) {
                toast(getString(R.string.change_pwd_success))
                finish()
            }
        })
    }
}
