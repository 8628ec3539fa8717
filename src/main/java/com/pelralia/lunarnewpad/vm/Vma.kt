/*
 * Holds the app-wide Dagger component that injects PepsiColaVM, built once from App.onCreate. It
 * also makes one serial receiver per DTU channel, and each receiver forwards its frames to the
 * view model together with its channel index.
 */
package com.pelralia.lunarnewpad.vm

import android.app.Application
import com.cj.androidseriallibrary.IReceiver
import com.cj.androidseriallibrary.Serial
import dagger.BindsInstance
import dagger.Component

@Component
interface VmaComponent {
    fun bind(vm: PepsiColaVM)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): VmaComponent
    }
}

/**
 * Calling getVmaComponent before initVmaComponent throws UninitializedPropertyAccessException.
 */
private lateinit var component: VmaComponent

fun initVmaComponent(application: Application) {
    component = DaggerVmaComponent.factory().create(application)
}

fun getVmaComponent(): VmaComponent {
    return component
}

/** Receiver i hands each frame of channel i to the view model. */
fun createReceivers(vm: PepsiColaVM): Array<IReceiver> {
    // Four receivers, one per channel. Receiver i passes i, so receiver 2 reports its frames as
    // channel 2.
    return Array(4) { i ->
        object : IReceiver {
            override fun onReceive(data: ByteArray, serial: Serial) {
                vm.parse(data, serial, i)
            }
        }
    }
}
