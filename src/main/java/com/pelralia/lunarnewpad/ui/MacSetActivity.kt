/*
 * One screen edits one of two stored strings, and the TYPE extra picks which. Type 1 changes the
 * title, validates a threshold string and saves it under SET_RANGE. Any other value saves the text
 * under SEND_MAC without checks. In both modes the save button is enabled only while the field is
 * non-empty, and the stored value is filled in at start.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.app.SEND_MAC
import com.pelralia.lunarnewpad.app.SET_RANGE
import com.cj.base.base.CBaseActivity
import com.cj.base.utils.toast
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_mac_set.*

class MacSetActivity: CBaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context, type: Int = 0) {
            val intent = Intent(context, MacSetActivity::class.java)
            intent.putExtra("TYPE", type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mac_set)
        iv_back_macset.setOnClickListener { finish() }
        et_mac_macset.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                tv_save_macset.isEnabled = s.toString().length > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        val type = intent.getIntExtra("TYPE", 0)
        if (type == 1) {
            mtitle.text = "设置阈值"

            doSetRange()

        } else {
            tv_save_macset.setOnClickListener {
                // Any non-empty text is accepted here, with no format check.
                Hawk.put(SEND_MAC, et_mac_macset.text.toString())
                toast(getString(R.string.mac_save_success))
                finish()
            }

            // Filled in after the watcher is set, so a stored non-empty value enables the save
            // button at once.
            Hawk.get<String>(SEND_MAC)?.let {
                et_mac_macset.setText(it)
            }

        }
    }

    private fun doSetRange() {
        tv_save_macset .setOnClickListener {
            // Four parts split on ';' are expected: two integers, then two ranges of two decimals
            // joined by '-'. For example, "1;2;0.5-1.5;3-4" passes, while "1;2;-1-2;3-4" fails,
            // because "-1-2" splits into three pieces.
            var datas = et_mac_macset.text.toString().split(";")
            if (datas.size != 4) {
                toast("格式错误")
                return@setOnClickListener
            }

            if (datas[0].toIntOrNull() == null || datas[1].toIntOrNull() == null) {
                toast("1,2位格式错误")
                return@setOnClickListener
            }

            var data3 = datas[2].split("-")
            if (data3.size != 2) {
                toast("3位格式错误")
                return@setOnClickListener
            }

            if (data3[0].toDoubleOrNull() == null || data3[1].toDoubleOrNull() == null) {
                toast("3位解析数据错误")
                return@setOnClickListener
            }

            var data4 = datas[3].split("-")
            if (data4.size != 2) {
                toast("4位格式错误")
                return@setOnClickListener
            }

            if (data4[0].toDoubleOrNull() == null || data4[1].toDoubleOrNull() == null) {
                toast("3,4位格式错误")
                return@setOnClickListener
            }

            // The raw text is stored as typed, not the parsed numbers.
            Hawk.put(SET_RANGE, et_mac_macset.text.toString())
            toast("阈值设置成功")
            finish()
        }

        // Filled in after the watcher is set, so a stored value enables the save button.
        Hawk.get<String>(SET_RANGE)?.let {
            et_mac_macset.setText(it)
        }
    }
}
