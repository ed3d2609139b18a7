/*
 * Bridges a method-channel call to the system content picker. onMethodCall stores the result and
 * launches the picker; the launcher's callback then copies the chosen item into the activity's
 * cache and answers with its path. The result waits in a single field between those two steps.
 */
package unnamed

import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import com.ixvarel.App.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.lang.ref.WeakReference

/**
 * Answers pickMedia(mimeType) with the path of a cache copy of the picked item, or null when the
 * user cancels. Made in register, before the activity starts, so its launcher can be registered.
 */
class MediaPickerHandler(private val mainActivity: WeakReference<MainActivity>) :
    MethodChannel.MethodCallHandler {

    /**
     * Holds the call's result until the picker returns; the callback reads it and clears it.
     */
    private var pendingResult: MethodChannel.Result? = null

    /**
     * Registered at construction, so the activity must still be reachable here, or the non-null
     * assertion throws.
     */
    private val pickMediaLauncher =
        mainActivity.get()!!.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            val result = pendingResult
            // Cleared before answering, so this result is answered at most once.
            pendingResult = null
            result?.success(uri?.let { copyToCache(it) })
        }

    private fun copyToCache(uri: Uri): String? {
        val activity = mainActivity.get() ?: return null
        // The copy is named after the URI's last path segment, so a picked file keeps its name and
        // overwrites a same-named file already in the cache.
        val file = File(activity.cacheDir, uri.lastPathSegment ?: "picked_media")
        // When the resolver gives no stream, the copy is skipped and null is returned, the same
        // answer as a cancel.
        activity.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        } ?: return null
        return file.path
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "pickMedia" -> {
                pendingResult = result
                // Without a mimeType argument, every type is offered.
                pickMediaLauncher.launch(call.argument<String>("mimeType") ?: "*/*")
            }

            else -> result.notImplemented()
        }
    }
}
