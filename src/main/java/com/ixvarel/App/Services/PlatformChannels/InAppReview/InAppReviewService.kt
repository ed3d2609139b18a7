/*
 * Offers in-app review to Flutter by choosing a store at call time: Google Play's review flow if
 * its store is installed, otherwise Huawei AppGallery's comment activity, otherwise an error. The
 * Google path chains two Play Core tasks and answers from the last one's completion. The Huawei
 * path stores an ActivityResultHandler as a pending callback and starts the activity through a
 * launcher registered in register. The launcher's callback clears and runs that handler, so at
 * most one AppGallery session is pending at a time.
 */
package com.ixvarel.App.Services.PlatformChannels.InAppReview

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.ixvarel.App.MainActivity
import com.ixvarel.App.Services.PlatformChannels.PlatformChannelService

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import unnamed.InAppReviewChannel

@Keep
class InAppReviewService : InAppReviewChannel {
    // In-App Review Store
    private enum class ReviewStore(val packageName: String) {
        GooglePlay("com.android.vending"), HuaweiAppGallery("com.huawei.appmarket");

        /**
         * Installation is tested by asking the package manager for the store's package info with
         * no flags; a NameNotFoundException means the store is absent.
         */
        fun isInstalled(context: Context): Boolean {
            try {
                context.packageManager.getPackageInfo(this.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
            return true
        }
    }

    override lateinit var methodChannel: MethodChannel

    // Huawei Guide comment logic
    private lateinit var appGalleryGuideCommentLauncher: ActivityResultLauncher<Intent>
    /**
     * Non-null while an AppGallery comment activity is in flight. It holds the Result for that
     * call and is the guard requestReview checks before starting another session.
     */
    private var appGalleryGuideCommentCallback: ((ActivityResult) -> Unit)? = null

    private fun checkInAppReviewAvailability(context: Context): Boolean {
        return ReviewStore.values().any {
            it.isInstalled(context)
        }
    }

    private fun requestGooglePlayStoreReview(
        mainActivity: MainActivity, result: MethodChannel.Result
    ) {
        val manager = ReviewManagerFactory.create(mainActivity.applicationContext)
        // The Flutter result is answered once on this path, either here on failure or later by
        // launchReviewFlow.
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                launchReviewFlow(mainActivity, result, manager, request.result)
            } else {
                result.error("REQUEST_REVIEW_FLOW_ERROR", request.exception?.message, null)
            }
        }
    }

    private fun launchReviewFlow(
        mainActivity: MainActivity,
        result: MethodChannel.Result,
        manager: ReviewManager,
        reviewInfo: ReviewInfo,
    ) {
        // Success is reported with null, so Flutter learns only that the flow completed, not what
        // the user did.
        manager.launchReviewFlow(mainActivity, reviewInfo)
            .addOnCompleteListener { launch ->
                if (launch.isSuccessful) {
                    result.success(null)
                } else {
                    result.error("LAUNCH_REVIEW_FLOW_ERROR", launch.exception?.message, null)
                }
            }
    }

    private fun requestHuaweiAppGalleryReview(result: MethodChannel.Result) {
        val intent = Intent("com.huawei.appmarket.intent.action.guidecomment").apply {
            setPackage(ReviewStore.HuaweiAppGallery.packageName)
        }
        appGalleryGuideCommentCallback = ActivityResultHandler(result)
        appGalleryGuideCommentLauncher.launch(intent)
    }

    /**
     * Besides the channel, this registers the activity-result launcher. The Activity Result API
     * allows that only before the activity is started, so this must be called early in
     * MainActivity's lifecycle.
     */
    override fun register(mainActivity: MainActivity, flutterEngine: FlutterEngine) {
        methodChannel = PlatformChannelService.createMethodChannel(this, mainActivity, flutterEngine).apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "checkAvailability" -> result.success(checkInAppReviewAvailability(mainActivity.applicationContext))
                    "requestReview" -> {
                        if (ReviewStore.GooglePlay.isInstalled(mainActivity.applicationContext)) {
                            requestGooglePlayStoreReview(mainActivity, result)
                        } else if (ReviewStore.HuaweiAppGallery.isInstalled(
                                mainActivity.applicationContext
                            )
                        ) {
                            // A pending callback means an earlier AppGallery session has not
                            // returned yet. Starting another would overwrite its Result and leave
                            // the first Flutter call unanswered.
                            if (appGalleryGuideCommentCallback != null) {
                                result.error(
                                    "APP_GALLERY_DUPLICATED_GUID_COMMENT_SESSION_ERROR",
                                    "InAppReviewService can't handle duplicated Huawei AppGallery in-app review & rating session",
                                    null
                                )
                            } else {
                                requestHuaweiAppGalleryReview(result)
                            }
                        } else {
                            result.error(
                                "IN_APP_REVIEW_UNAVAILABLE_ERROR",
                                "Neither Google Play nor Huawei AppGallery is installed",
                                null
                            )
                        }
                    }

                    else -> result.notImplemented()
                }
            }
        }

        // Register the ActivityResultLauncher
        appGalleryGuideCommentLauncher =
            mainActivity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
                val callback = appGalleryGuideCommentCallback
                // Clearing before invoking lets a new AppGallery request start as soon as this one
                // is answered. A result that arrives with no pending callback is ignored.
                appGalleryGuideCommentCallback = null
                callback?.let { it(activityResult) }
            }
    }
}
