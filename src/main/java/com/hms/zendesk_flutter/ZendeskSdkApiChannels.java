/*
 * Registers the handler for the single ZendeskSDKApi call, setLoggable, on the Flutter binary
 * messenger, or clears it when the api is null. It uses the same reply form as the other channel
 * classes: [null] on success, or the result of Messages.wrapError on a thrown exception.
 */
package com.hms.zendesk_flutter;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;

/**
 * Binds the ZendeskSDKApi host methods to their message channels; passing a null api unregisters the handlers.
 */
public final class ZendeskSdkApiChannels {
    public static void setUpZendeskSdkApi(BinaryMessenger binaryMessenger, Messages.ZendeskSDKApi api) {
        BasicMessageChannel<Object> channel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ZendeskSDKApi.setLoggable", getCodec());
        if (api != null) {
            channel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The loggable request is element 0 of the list decoded by this file's codec.
                Messages.SetLoggableRequest loggableArg = (Messages.SetLoggableRequest) args.get(0);
                try {
                    api.setLoggable(loggableArg);
                    // Since setLoggable returns void, the success reply is the single-element list
                    // [null].
                    wrapped.add(0, null);
                }
                catch (Throwable exception) {
                    wrapped = Messages.wrapError(exception);
                }
                reply.reply(wrapped);
            });
        } else {
            channel.setMessageHandler(null);
        }
    }

    /**
     * This codec is separate from the chat codec, so the Dart side of this api must use the
     * matching one.
     */
    public static MessageCodec<Object> getCodec() {
        return Messages.ZendeskSDKApiCodec.INSTANCE;
    }
}
