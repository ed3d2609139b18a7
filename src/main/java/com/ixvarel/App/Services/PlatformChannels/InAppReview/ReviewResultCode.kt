/*
 * Maps the result codes returned by the AppGallery comment activity to named entries with readable
 * messages.
 */
package com.ixvarel.App.Services.PlatformChannels.InAppReview

// App Gallery InAppReview Result Code
enum class ReviewResultCode(val code: Int, val message: String) {
    /**
     * Code 0 coincides with Activity.RESULT_CANCELED, so a plainly canceled activity maps to
     * UnknownError rather than to null.
     */
    UnknownError(0, "Unknown error"), NotReleasedOnAppGallery(
        101, "The app has not been released on AppGallery."
    ),
    RatingSubmitted(102, "Rating submitted."), CommentSubmitted(
        103, "Comment submitted."
    ),
    HuaweiIdSignInStatusInvalid(104, "The HUAWEI ID sign-in status is invalid."),
    DisplayingCommentPopUpConditionNotMet(
        105, "The user does not meet the conditions for displaying the comment pop-up."
    ),
    CommentFunctionDisabled(106, "The comment function is disabled."),
    InAppCommentingServiceUnsupported(
        107,
        "The in-app commenting service is not supported. (Apps released in the Chinese mainland do not support this service.)"
    ),
    CommentDialogCanceledByUser(108, "The user canceled the comment.");

    companion object {
        /**
         * Searches all entries in order and returns null for any code not listed, for example -1
         * or 109. ActivityResultHandler reports such codes as unknown.
         */
        fun fromCode(code: Int): ReviewResultCode? {
            return values().find { it.code == code }
        }
    }
}
