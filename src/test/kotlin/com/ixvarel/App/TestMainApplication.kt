/*
 * A test Application that stops Koin when Robolectric terminates it, so the next test can start
 * Koin afresh.
 */
package com.ixvarel.App

import org.koin.core.context.stopKoin

/** Robolectric makes the Application anew for every test; Koin may be started once at a time. */
class TestMainApplication : MainApplication() {
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
