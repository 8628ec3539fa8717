/*
 * Gives this pad one id. The id is read from Hawk under unique_id, or on first use a random UUID
 * is stored there. It is then cached in memory, and getInstance is synchronized so two threads
 * cannot make two ids.
 */
package com.pelralia.lunarnewpad.app

import com.orhanobut.hawk.Hawk
import java.util.UUID

/**
 * The id of this pad: made once and kept.
 */
class UniqueId private constructor(val id: String) {

    companion object {
        private const val KEY = "unique_id"
        private var instance: UniqueId? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): UniqueId {
            return instance ?: UniqueId(Hawk.get<String>(KEY) ?: UUID.randomUUID().toString().also { Hawk.put(KEY, it) })
                .also { instance = it }
        }
    }
}
