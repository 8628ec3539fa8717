package com.pelralia.lunarnewpad.widget

import android.content.Context
import com.cj.widgetlib.dialog.BottomListShowDialog

/** Asks whether to log out. */
class LoginoutDialog(context: Context) : BottomListShowDialog(context)
