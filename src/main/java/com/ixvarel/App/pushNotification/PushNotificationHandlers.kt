package com.ixvarel.App.pushNotification

import android.content.SharedPreferences
import com.onesignal.OSNotification

class PushNotificationHandlers {

    companion object {
        /**
         * Handles new user agreement flags from OneSignal notifications.
         * Checks the incoming notification and save it's flags to the provided SharedPreferences instance
         */
        fun saveAgreementFlag(notification: OSNotification, sp: SharedPreferences) {
            // The has() check comes first because JSONObject.get throws on a missing key; a
            // notification without additional data has none to check.
            if (notification.additionalData?.has("notification_type") == true &&
                notification.additionalData.get("notification_type") == "new_user_agreement"
            ) {
                val editor = sp.edit()
                // has_new_agreement must be present and read as a boolean, or getBoolean throws.
                notification.additionalData?.getBoolean("has_new_agreement")?.let {
                    editor.putBoolean(
                        "flutter.Notification.HasUnreviewedAgreement",
                        it
                    )
                }
                // commit writes synchronously, so the flag is stored before the notification is
                // completed.
                editor.commit()
            }
        }
    }
}
