/*
 * Holds Hawk preference keys and small shared helpers. serverUrl returns the stored back-end
 * address, or BuildConfig.URL when none is saved, and padCode asks UniqueId for its id on every
 * read.
 */
package com.pelralia.lunarnewpad.app

import com.pelralia.lunarnewpad.BuildConfig
import com.cj.base.http.ApiException
import com.cj.base.utils.toast
import com.orhanobut.hawk.Hawk

const val WIFI_SSID = "wifi_ssid"
const val WIFI_PWD = "wifi_pwd"

const val LOGIN_INFO = "login_info"

const val PADCODE = "33:44:55:66:77:88"

const val SEND_MAC = "send_mac"
const val SET_RANGE = "set_range"

/** The setting that points the app at another back end than BuildConfig.URL. */
const val SERVER_URL = "server_url"

fun serverUrl(): String {
    return Hawk.get(SERVER_URL, BuildConfig.URL)
}

fun getPadCode(): String {
    return UniqueId.getInstance().id
}

@get:JvmName("padCode")
val padCode: String
    get() = getPadCode()

fun handleError(throwable: Throwable) {
    // Errors of any other type are ignored without notice.
    if (throwable is ApiException) {
        val msg = throwable.msg
        toast(msg ?: "")
    }
}
