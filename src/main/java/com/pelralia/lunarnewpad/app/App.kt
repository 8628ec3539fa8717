/*
 * Starts Hawk storage, logging and the shared appContext, points the download version check at the
 * server's /app/version, and builds the view-model component.
 */
package com.pelralia.lunarnewpad.app

import android.app.Application
import com.pelralia.lunarnewpad.vm.initVmaComponent
import com.cj.base.utils.appContext
import com.cj.base.utils.download.DownloadViewModel
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Hawk.init(this).build()
        Logger.addLogAdapter(AndroidLogAdapter())
        appContext = this
        // This is a lambda, so the address is computed each time it is asked for rather than once
        // at start.
        DownloadViewModel.appInfoUrl = { serverUrl().trimEnd('/') + "/app/version" }
        initVmaComponent(this)
    }
}
