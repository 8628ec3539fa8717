/*
 * Sends a password change with the stored token and reports the outcome through
 * changeActionLiveData.
 */
package com.pelralia.lunarnewpad.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelralia.lunarnewpad.app.handleError
import com.pelralia.lunarnewpad.buz.api
import com.pelralia.lunarnewpad.buz.body
import com.pelralia.lunarnewpad.buz.token
import com.cj.base.base.CBaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class ChangePwdVM : CBaseViewModel() {

    /** true once the back end keeps the new password, false on failure. */
    val changeActionLiveData = MutableLiveData<Boolean>()

    fun changePwd(oldPwd: String, newPwd: String) {
        // A network error, or a refusal that body() turns into an ApiException, goes to
        // handleError and posts false instead of crashing the scope.
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            handleError(throwable)
            changeActionLiveData.value = false
        }) {
            // The answer's data is dropped; only a refusal matters.
            api().changePwd(token(), mapOf("oldPwd" to oldPwd, "newPwd" to newPwd)).body()
            // This is reached only when body() did not throw.
            changeActionLiveData.value = true
        }
    }
}
