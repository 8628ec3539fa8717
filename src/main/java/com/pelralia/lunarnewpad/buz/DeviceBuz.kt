/*
 * Runs the DTU calls with the stored token and unwraps each answer with body(), so a refusal
 * reaches the caller as an ApiException.
 */
package com.pelralia.lunarnewpad.buz

import com.pelralia.lunarnewpad.bean.DtuResultPo
import com.pelralia.lunarnewpad.bean.DtuResultUpParam
import com.pelralia.lunarnewpad.bean.MajorMinorPo
import javax.inject.Inject

/** The back end's DTU calls. */
class DeviceBuz @Inject constructor() {

    suspend fun reportDtuResult(param: DtuResultUpParam): DtuResultPo {
        // A success without data becomes DtuResultPo(null) instead of null.
        return api().reportDtuResult(token(), param).body() ?: DtuResultPo(null)
    }

    suspend fun getMajorMinor(taskId: String?): MajorMinorPo? {
        return api().getMajorMinor(token(), taskId).body()
    }

    suspend fun submitMajorMinor(mac: String, uid: String?, taskId: String?) {
        // The answer's data is dropped; only a refusal, thrown by body(), has an effect.
        api().submitMajorMinor(token(), mapOf("mac" to mac, "uid" to uid, "taskId" to taskId)).body()
    }
}
