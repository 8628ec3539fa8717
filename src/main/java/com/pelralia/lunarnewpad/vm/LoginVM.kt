/*
 * Logs in with name and pwd, which the screen sets before calling login. On success it stores the
 * returned login and the typed credentials, then posts true; on any failure it posts false.
 */
package com.pelralia.lunarnewpad.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelralia.lunarnewpad.app.LOGIN_INFO
import com.pelralia.lunarnewpad.app.handleError
import com.pelralia.lunarnewpad.buz.api
import com.pelralia.lunarnewpad.buz.body
import com.cj.base.base.CBaseViewModel
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class LoginVM : CBaseViewModel() {

    var name: String = ""
    var pwd: String = ""

    /** true on success, false on failure. */
    val loginActionLiveData = MutableLiveData<Boolean>()

    fun login() {
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            handleError(throwable)
            loginActionLiveData.value = false
        }) {
            val info = api().login(mapOf("name" to name, "pwd" to pwd)).body()
            // token() and MainVM read the token and name from LOGIN_INFO later, so it is stored
            // before success is signalled.
            Hawk.put(LOGIN_INFO, info)
            Hawk.put("LOGIN_USERNAME", name)
            Hawk.put("LOGIN_PWD", pwd)
            // Set only after all three values are stored, so the screen that follows can read
            // them.
            loginActionLiveData.value = true
        }
    }
}
