// Stand-in for the Flutter engine's PathUtils (a host program; not served).
package io.flutter.util

import android.content.Context

object PathUtils {
    @JvmStatic
    fun getFilesDir(context: Context): String = context.filesDir.path
}
