// Stand-in for the maker's base library (com.cj.base, not to be had here): the base activity and
// view model, with only the members that the app calls.
package com.cj.base.base

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.gyf.immersionbar.ImmersionBar

open class CBaseActivity : FragmentActivity() {

    private var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (needSetStatusBarColor()) {
            ImmersionBar.with(this).statusBarColorInt(Color.WHITE).statusBarDarkFont(true).init()
        }
    }

    open fun needSetStatusBarColor(): Boolean {
        return true
    }

    fun showDialog() {
        val dialog = progressDialog ?: Dialog(this).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
        progressDialog = dialog
        dialog.show()
    }

    fun dismissDialog() {
        progressDialog?.dismiss()
    }
}

open class CBaseViewModel : ViewModel()
