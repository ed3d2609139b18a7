/*
 * Starts Koin when the process starts, so that anything calling get() later, such as MainActivity,
 * finds its bindings. The one binding maps NotificationReceivedChannel to a single
 * NotificationReceivedHandlerService.
 */
package com.ixvarel.App

import android.app.Application
import com.ixvarel.App.Services.PlatformChannels.NotificationReceivedHandler.NotificationReceivedHandlerService
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import unnamed.NotificationReceivedChannel

open class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This runs once per process, in onCreate. Koin refuses to be started a second time.
        startKoin {
            androidContext(this@MainApplication)
            modules(module {
                // single gives one shared instance. Because it is bound to the interface type,
                // lookups must ask for NotificationReceivedChannel and not for the implementation
                // class.
                single<NotificationReceivedChannel> { NotificationReceivedHandlerService() }
            })
        }
    }
}
