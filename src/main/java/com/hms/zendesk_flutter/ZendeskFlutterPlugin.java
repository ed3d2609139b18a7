/*
 * Bridges the plugin's two host interfaces to the Zendesk Chat SDK singleton. On attach it keeps
 * the application context and registers itself as the handler for both sets of calls. Almost every
 * call reaches the SDK through providers(), so it fails until initializeChatSDK has run. Calls
 * that take a Result turn failures into error answers through answer() or a matching try/catch.
 * The other calls let exceptions leave the method.
 */
package com.hms.zendesk_flutter;

import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import zendesk.chat.Chat;
import zendesk.chat.Providers;
import zendesk.chat.PushNotificationsProvider;

/**
 * The chat plugin: answers the ChatSDKV2Api and ZendeskSDKApi channels through the Zendesk Chat SDK
 * while attached to an engine.
 */
public class ZendeskFlutterPlugin implements FlutterPlugin, Messages.ChatSDKV2Api, Messages.ZendeskSDKApi {
    /**
     * Set in onAttachedToEngine and never cleared. Only initializeChatSDK and
     * dismissPushedNotification read it.
     */
    private Context context;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        ChatSdkV2ApiChannels.setUpChatSdkV2Api(binding.getBinaryMessenger(), this);
        ZendeskSdkApiChannels.setUpZendeskSdkApi(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        ChatSdkV2ApiChannels.setUpChatSdkV2Api(binding.getBinaryMessenger(), null);
        ZendeskSdkApiChannels.setUpZendeskSdkApi(binding.getBinaryMessenger(), null);
    }

    /** The chat's providers exist once initializeChatSDK has run. */
    private Providers providers() {
        // Every call that goes through the providers comes here. Before initialization, calls with
        // a Result report this exception as their error, and the others throw it.
        Providers providers = Chat.INSTANCE.providers();
        if (providers == null) {
            throw new IllegalStateException("The chat SDK is not initialized: call initializeChatSDK first");
        }
        return providers;
    }

    /** Runs work, then answers success; a failure of the work answers its error. */
    private static void answer(Messages.Result<Void> result, Runnable work) {
        // Only RuntimeException is caught. An Error propagates, and in that case neither callback
        // runs.
        try {
            work.run();
        } catch (RuntimeException e) {
            result.error(e);
            return;
        }
        // success is called outside the try. An exception thrown by success itself is therefore
        // not caught and sent as a second answer through error.
        result.success(null);
    }

    @Override
    public void initializeChatSDK(@NonNull Messages.InitializeChatSDKRequest accountKey) {
        Chat.INSTANCE.init(context, accountKey.getAccountKey());
    }

    @Override
    public void setLoggable(@NonNull Messages.SetLoggableRequest loggable) {
        // Boolean.TRUE.equals returns false for a null field instead of failing while unboxing it.
        Chat.INSTANCE.setLoggable(Boolean.TRUE.equals(loggable.getIsLoggable()));
    }

    /** Registers this device's FCM token with the chat; Firebase's failure to give one is the error. */
    @Override
    public void startReceivingZendeskPushNotification(@NonNull Messages.Result<Void> result) {
        try {
            // The provider is fetched before the token is requested. An uninitialized SDK
            // therefore fails at once, in the catch below, rather than inside the listener.
            PushNotificationsProvider pushProvider = providers().pushNotificationsProvider();
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // The listener runs after this method has returned, outside the catch below,
                    // so answer wraps the registration to turn its exception into an error answer.
                    answer(result, () -> pushProvider.registerPushToken(task.getResult()));
                } else {
                    result.error(task.getException());
                }
            });
        } catch (RuntimeException e) {
            result.error(e);
        }
    }

    @Override
    public void stopReceivingZendeskPushNotification() {
        providers().pushNotificationsProvider().unregisterPushToken();
    }

    @Override
    public void dismissPushedNotification() {
        NotificationHelper.notifier.dismiss(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Override
    public void setVisitorCustomInfo(@NonNull Messages.SetVisitorCustomInfoRequest customInfo) {
        // The note is set even when it is null.
        providers().profileProvider().setVisitorNote(customInfo.getNote());
        // Null tags skip the call to addVisitorTags. An empty list is still passed on.
        if (customInfo.getTags() != null) {
            providers().profileProvider().addVisitorTags(customInfo.getTags());
        }
    }

    @Override
    public void setVisitorIdentity(
            @NonNull Messages.SetVisitorIdentityRequest identity, @NonNull Messages.Result<Void> result) {
        answer(result, () -> providers().profileProvider().setVisitorInfo(
                identity.getName(), identity.getEmail(), identity.getPhoneNumber()));
    }

    @Override
    public void clearVisitorIdentity(@NonNull Messages.Result<Void> result) {
        answer(result, () -> providers().profileProvider().clearVisitorInfo());
    }

    @Override
    public void startChat(@NonNull Messages.StartChatRequest config) {
        providers().chatProvider().startChat(config.getDepartment(), config.getToolbarTitle());
    }

    @Override
    public void getHasOngoingChatSession(@NonNull Messages.Result<Boolean> result) {
        boolean ongoing;
        try {
            // This follows the same pattern as answer, but returns a value: success is called
            // outside the try, so a failure reports exactly one answer.
            ongoing = providers().chatProvider().isChatOngoing();
        } catch (RuntimeException e) {
            result.error(e);
            return;
        }
        result.success(ongoing);
    }
}
