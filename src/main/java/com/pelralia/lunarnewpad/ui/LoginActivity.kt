/*
 * Login screen. Two text watchers copy the username and password into LoginVM, and they enable the
 * login button only while both fields are non-empty. Saved credentials from Hawk are then filled
 * in, and a click shows a progress dialog and calls vm.login(). The result comes back through
 * loginActionLiveData. A true value opens MainActivity and closes this screen.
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
import com.pelralia.lunarnewpad.vm.LoginVM
import com.cj.base.base.CBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity: CBaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    // Created on first use with NewInstanceFactory, so LoginVM is built through a no-argument
    // constructor.
    val vm by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(LoginVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        ImmersionBar.with(this).barEnable(true).init()

        et_username_login.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
                vm.name = s.toString()
                // For example, username "a" with an empty password leaves the button disabled
                // until a password is typed.
                tv_login_login.isEnabled = s.toString().length > 0 && et_pwd_login.text.toString().length > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        et_pwd_login.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {
                vm.pwd = s.toString()
                tv_login_login.isEnabled = s.toString().length > 0 && et_username_login.text.toString().length > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // This runs after the watchers are registered, so setText fires afterTextChanged. That
        // fills vm.name and vm.pwd and sets the button state without any typing.
        if (Hawk.contains("LOGIN_USERNAME")) {
            et_username_login.setText(Hawk.get<CharSequence>("LOGIN_USERNAME") ?: "")
        }

        if (Hawk.contains("LOGIN_PWD")) {
            et_pwd_login.setText(Hawk.get<CharSequence>("LOGIN_PWD") ?: "")
        }

        tv_login_login.setOnClickListener {
            showDialog()
            vm.login()
        }


        vm.loginActionLiveData.observe(this, Observer {
            // Null values are skipped. A false result only dismisses the dialog and keeps the user
            // on this screen.
            it?.let {
                dismissDialog()
                if (it) {
                    MainActivity.open(this)
                    finish()
                }
            }
        })
    }

    override fun needSetStatusBarColor(): Boolean {
        return false
    }
}
