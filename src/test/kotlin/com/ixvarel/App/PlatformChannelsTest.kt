/*
 * Checks each native service MainActivity registers by calling it on its channel as Dart would.
 * Robolectric shapes the device: installed packages decide which stores and mobile services exist,
 * and activities started for a result are answered by hand to drive the result-code paths. Every
 * test starts from a freshly set-up activity.
 */
package com.ixvarel.App

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.NotificationReceivedChannel
import unnamed.NotificationSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlatformChannelsTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Adds a package to the shadow package manager, so services that look for an app see it as
     * installed.
     */
    private fun install(packageName: String) =
        shadowOf(activity.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    /** Answers the activity result of the request that the last call started. */
    private fun answerStartedActivity(resultCode: Int, data: Intent? = null): Intent {
        // Pops the next recorded request and delivers the given code back to the activity, which
        // routes it to whichever launcher or handler made the request; the intent is returned so
        // tests can check what was started.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        return started.intent
    }

    @Test
    fun startRegistersEveryAnsweringChannel() {
        // Only services that Dart calls are listed; NotificationReceivedHandlerService, which the
        // app calls into Dart on, is exercised in the last test.
        val channels = activity.flutterEngine.dartExecutor.binaryMessenger.channels
        listOf(
            "InAppReviewService", "MediaPickerService", "HuaweiService", "GoogleService",
            "DeviceInfoService"
        ).forEach { assertTrue(it, channels.contains("com.ixvarel.App/$it")) }
        // An unknown method name is answered with notImplemented, not with an error.
        assertTrue(activity.call("DeviceInfoService", "unknown").notImplemented)
    }

    @Test
    fun checkAvailabilityAndRequestReviewFollowTheInstalledStores() {
        // With no store installed, review is unavailable and requestReview fails with the
        // unavailable code; installing AppGallery alone makes review available.
        assertEquals(false, activity.call("InAppReviewService", "checkAvailability").value)
        assertEquals("IN_APP_REVIEW_UNAVAILABLE_ERROR", activity.call("InAppReviewService", "requestReview").error?.get(0))
        install("com.huawei.appmarket")
        assertEquals(true, activity.call("InAppReviewService", "checkAvailability").value)
    }

    @Test
    fun requestReviewThroughAppGalleryAnswersByResultCode() {
        install("com.huawei.appmarket")
        // The first request starts the AppGallery comment activity and stays unanswered until its
        // result arrives, and a second request made meanwhile is rejected at once as a duplicate.
        val submitted = activity.call("InAppReviewService", "requestReview")
        val duplicate = activity.call("InAppReviewService", "requestReview")
        assertEquals("APP_GALLERY_DUPLICATED_GUID_COMMENT_SESSION_ERROR", duplicate.error!![0])
        // Result code 102 answers the first request with success and no error.
        val intent = answerStartedActivity(102)
        assertEquals("com.huawei.appmarket.intent.action.guidecomment", intent.action)
        assertEquals("com.huawei.appmarket", intent.`package`)
        assertTrue(submitted.answered)
        assertNull(submitted.error)

        // Code 101 maps to an error whose message carries the code and whose details explain it.
        val notReleased = activity.call("InAppReviewService", "requestReview")
        answerStartedActivity(101)
        assertEquals(
            listOf("APP_GALLERY_GUIDE_COMMENT_ERROR", "App Gallery Error code: 101",
                "The app has not been released on AppGallery."),
            notReleased.error
        )

        val unknown = activity.call("InAppReviewService", "requestReview")
        // Any code outside the handled ones, here RESULT_OK, gets the generic unknown-result
        // message.
        answerStartedActivity(Activity.RESULT_OK)
        assertEquals("Unknown result code. Check documentation for detail.", unknown.error!![1])
    }

    @Test
    fun requestReviewThroughGooglePlayReportsTheMissingPlayStore() {
        // With both the Play Store and AppGallery installed, the Google Play route is taken. It
        // fails asynchronously here, so the looper is idled before checking, and no AppGallery
        // activity is started.
        install("com.android.vending")
        install("com.huawei.appmarket")
        val answer = activity.call("InAppReviewService", "requestReview")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("REQUEST_REVIEW_FLOW_ERROR", answer.error!![0])
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun pickMediaAnswersACachedCopyOrNull() {
        // A real file stands in as the picked content, and its file URI is handed back as the
        // result data.
        val picked = File.createTempFile("photo", ".jpg").apply { writeText("pixels") }
        val answer = activity.call("MediaPickerService", "pickMedia", mapOf("mimeType" to "image/*"))
        val intent = answerStartedActivity(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(Intent.ACTION_GET_CONTENT, intent.action)
        assertEquals("image/*", intent.type)
        // The answer is the path of a copy inside the app cache holding the same bytes.
        val copy = File(answer.value as String)
        assertEquals(activity.cacheDir, copy.parentFile)
        assertEquals("pixels", copy.readText())

        // A cancelled pick is still answered, with null.
        val cancelled = activity.call("MediaPickerService", "pickMedia", mapOf("mimeType" to "video/*"))
        answerStartedActivity(Activity.RESULT_CANCELED)
        assertTrue(cancelled.answered)
        assertNull(cancelled.value)
    }

    @Test
    fun isHMSAvailableFollowsHmsCore() {
        // Availability follows whether the com.huawei.hwid package is installed.
        assertEquals(false, activity.call("HuaweiService", "isHMSAvailable").value)
        install("com.huawei.hwid")
        assertEquals(true, activity.call("HuaweiService", "isHMSAvailable").value)
    }

    @Test
    fun isGMSAvailableIsFalseWithoutPlayServices() {
        // Robolectric provides no Play services, so only the negative case can be checked.
        assertEquals(false, activity.call("GoogleService", "isGMSAvailable").value)
    }

    @Test
    fun deviceInfoAnswersModelAndInstalledApps() {
        // getModel answers with Build.MODEL. checkAppInstalled answers by package name, and when
        // the name is missing it errors with MISSING_ARGUMENT_ERROR and no details.
        assertEquals(Build.MODEL, activity.call("DeviceInfoService", "getModel").value)
        val installed = mapOf("packageName" to activity.packageName)
        assertEquals(true, activity.call("DeviceInfoService", "checkAppInstalled", installed).value)
        val missing = mapOf("packageName" to "com.example.missing")
        assertEquals(false, activity.call("DeviceInfoService", "checkAppInstalled", missing).value)
        val noName = activity.call("DeviceInfoService", "checkAppInstalled", emptyMap<String, Any>())
        assertEquals(listOf("MISSING_ARGUMENT_ERROR", "Missing argument: packageName", null), noName.error)
    }

    @Test
    fun notificationReceivedReachesDartWithTheSourcesBitmask() {
        val received = mutableListOf<Any?>()
        // The test plays Dart's receiving end, recording the method name and the bitmask argument.
        activity.dartChannel("NotificationReceivedHandlerService").setMethodCallHandler { call, result ->
            received.add(listOf(call.method, call.argument<Int>("notificationSources")))
            result.success(null)
        }
        // The channel is taken from Koin by its interface type.
        get<NotificationReceivedChannel>(NotificationReceivedChannel::class.java)
            .emitNotificationReceivedEvent(NotificationSource.Netcore)
        // Netcore arrives as 3, the Firebase bit 1 plus the Netcore bit 2, so the emitted mask
        // carries Firebase as well as the given source.
        assertEquals(listOf(listOf("onNotificationReceived", 3)), received)
    }
}
