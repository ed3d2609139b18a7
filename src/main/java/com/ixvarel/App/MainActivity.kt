/*
 * Configures the Flutter engine for this activity. It registers the app's platform-channel
 * services, then the shared notification channel, then the Zendesk chat plugin. Every service gets
 * a fresh instance on each configuration, except the notification channel, which comes from Koin.
 * That makes it the same object MainApplication bound.
 */
package com.ixvarel.App

import com.hms.zendesk_flutter.ZendeskFlutterPlugin
import com.ixvarel.App.Services.PlatformChannels.DeviceInfo.DeviceInfoService
import com.ixvarel.App.Services.PlatformChannels.Google.GoogleService
import com.ixvarel.App.Services.PlatformChannels.Huawei.HuaweiService
import com.ixvarel.App.Services.PlatformChannels.InAppReview.InAppReviewService
import com.ixvarel.App.Services.PlatformChannels.MediaPicker.MediaPickerService
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import org.koin.android.ext.android.get
import unnamed.NotificationReceivedChannel

class MainActivity : FlutterFragmentActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The base setup runs first, and the app's own channels are registered after it on the
        // same engine.
        super.configureFlutterEngine(flutterEngine)
        InAppReviewService().register(this, flutterEngine)
        MediaPickerService().register(this, flutterEngine)
        HuaweiService().register(this, flutterEngine)
        GoogleService().register(this, flutterEngine)
        DeviceInfoService().register(this, flutterEngine)
        // The instance Koin holds, so AppMessagingService emits through this activity's channel.
        get<NotificationReceivedChannel>().register(this, flutterEngine)
        // Added as Flutter's generated plugin registrant would add it.
        flutterEngine.plugins.add(ZendeskFlutterPlugin())
    }
}
