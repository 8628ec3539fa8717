package com.pelralia.lunarnewpad.app

import androidx.lifecycle.MutableLiveData

/**
 * One instance for the whole app, so every observer sees the same value.
 */
object LoginController {
    /** Set to true when the worker logs out and the login screen is to be shown. */
    val toLoginLiveData = MutableLiveData<Boolean>()
}
