// Stand-in for the Flutter engine's host activity (a host program; not served): it makes the engine in
// onCreate, before the activity starts, hands it to configureFlutterEngine, and destroys it with itself.
package io.flutter.embedding.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : FragmentActivity() {
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Always a fresh engine shown in no view; the real activity hosts a FlutterFragment and
        // can reuse a cached engine.
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        flutterEngine.destroy()
        super.onDestroy()
    }
}
