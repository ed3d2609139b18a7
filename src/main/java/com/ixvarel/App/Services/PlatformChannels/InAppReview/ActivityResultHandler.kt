/*
 * Turns one AppGallery comment activity result into the reply for a single pending Flutter call.
 * Because it is a function of ActivityResult, it can be stored as InAppReviewService's pending
 * callback, and invoke just forwards to handleActivityResult.
 */
package com.ixvarel.App.Services.PlatformChannels.InAppReview

import androidx.activity.result.ActivityResult

import io.flutter.plugin.common.MethodChannel

internal class ActivityResultHandler(private val result: MethodChannel.Result) :
    (ActivityResult) -> Unit {

    fun handleActivityResult(activityResult: ActivityResult) {
        val reviewResultCode = ReviewResultCode.fromCode(activityResult.resultCode)
        if (reviewResultCode == null) {
            result.error(
                "APP_GALLERY_GUIDE_COMMENT_ERROR",
                "Unknown result code. Check documentation for detail.",
                null
            )
        } else {
            when (reviewResultCode) {
                // Rating, comment and user cancellation (102, 103, 108) all count as a completed
                // flow and succeed with null. Every other known code, for example 101, becomes an
                // error whose details carry that code's message.
                ReviewResultCode.RatingSubmitted, ReviewResultCode.CommentSubmitted, ReviewResultCode.CommentDialogCanceledByUser -> {
                    result.success(null)
                }

                else -> {
                    result.error(
                        "APP_GALLERY_GUIDE_COMMENT_ERROR",
                        "App Gallery Error code: ${reviewResultCode.code}",
                        reviewResultCode.message
                    )
                }
            }
        }
    }

    override fun invoke(activityResult: ActivityResult) {
        handleActivityResult(activityResult)
    }
}
