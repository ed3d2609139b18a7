/*
 * Registers one handler for each of the nine ChatSDKV2Api calls on the Flutter binary messenger,
 * or removes all nine when the api is null. Each handler reads its request object from element 0
 * of the decoded argument list, calls the matching method on the api and replies with a list. On
 * success the list holds the return value, or null for void calls, and on failure it holds
 * whatever Messages.wrapError builds from the throwable. Some calls return directly inside a
 * try/catch, while others pass a Messages.Result callback and reply only when the api invokes it.
 * Every channel shares the codec from getCodec, so the Dart side must encode with the same codec.
 */
package com.hms.zendesk_flutter;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;

/**
 * Binds the ChatSDKV2Api host methods to their message channels; passing a null api unregisters the handlers.
 */
public final class ChatSdkV2ApiChannels {
    /**
     * Each call builds a fresh channel object for each name, so calling again with a new api
     * replaces the earlier handlers on the same messenger, and calling with null clears them.
     */
    public static void setUpChatSdkV2Api(BinaryMessenger binaryMessenger, Messages.ChatSDKV2Api api) {
        // The channel name must match the Dart caller's name character for character, or messages
        // to it never reach this handler.
        BasicMessageChannel<Object> initializeChatSdkChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.initializeChatSDK", getCodec());
        if (api != null) {
            initializeChatSdkChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // The codec decodes the call arguments as a list, and this method takes its single
                // argument from index 0, already decoded into the request type by the shared
                // codec.
                ArrayList<Object> args = (ArrayList<Object>) message;
                Messages.InitializeChatSDKRequest accountKeyArg = (Messages.InitializeChatSDKRequest) args.get(0);
                try {
                    api.initializeChatSDK(accountKeyArg);
                    // A success reply is a one-element list, here [null], because the method
                    // returns void.
                    wrapped.add(0, null);
                }
                catch (Throwable exception) {
                    // The error list replaces the success list, so the Dart side receives either
                    // the success form or the error form, never both.
                    wrapped = Messages.wrapError(exception);
                }
                // The reply is sent after the try/catch, so a thrown exception still produces
                // exactly one answer.
                reply.reply(wrapped);
            });
        } else {
            // A null handler unregisters this channel, so later messages on it get no handler from
            // this class.
            initializeChatSdkChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> startReceivingZendeskPushNotificationChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.startReceivingZendeskPushNotification", getCodec());
        if (api != null) {
            startReceivingZendeskPushNotificationChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // This handler returns without replying. The reply goes out only when the api
                // calls success or error on this callback, possibly later or on another thread.
                api.startReceivingZendeskPushNotification(new Messages.Result<Void>() {
                    @Override
                    public void success(Void result) {
                        // The wrapped list is captured by the anonymous callback, which works
                        // because the variable is never reassigned in this handler.
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                    }

                    @Override
                    public void error(Throwable error) {
                        // The async error path builds its own list instead of reassigning wrapped,
                        // since a captured local cannot be reassigned.
                        ArrayList<Object> wrappedError = Messages.wrapError(error);
                        reply.reply(wrappedError);
                    }
                });
            });
        } else {
            startReceivingZendeskPushNotificationChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> stopReceivingZendeskPushNotificationChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.stopReceivingZendeskPushNotification", getCodec());
        if (api != null) {
            stopReceivingZendeskPushNotificationChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                    api.stopReceivingZendeskPushNotification();
                    wrapped.add(0, null);
                }
                catch (Throwable exception) {
                    wrapped = Messages.wrapError(exception);
                }
                reply.reply(wrapped);
            });
        } else {
            stopReceivingZendeskPushNotificationChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> dismissPushedNotificationChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.dismissPushedNotification", getCodec());
        if (api != null) {
            dismissPushedNotificationChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                try {
                    api.dismissPushedNotification();
                    wrapped.add(0, null);
                }
                catch (Throwable exception) {
                    wrapped = Messages.wrapError(exception);
                }
                reply.reply(wrapped);
            });
        } else {
            dismissPushedNotificationChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> setVisitorCustomInfoChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.setVisitorCustomInfo", getCodec());
        if (api != null) {
            setVisitorCustomInfoChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Messages.SetVisitorCustomInfoRequest customInfoArg = (Messages.SetVisitorCustomInfoRequest) args.get(0);
                try {
                    api.setVisitorCustomInfo(customInfoArg);
                    wrapped.add(0, null);
                }
                catch (Throwable exception) {
                    wrapped = Messages.wrapError(exception);
                }
                reply.reply(wrapped);
            });
        } else {
            setVisitorCustomInfoChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> setVisitorIdentityChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.setVisitorIdentity", getCodec());
        if (api != null) {
            setVisitorIdentityChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Messages.SetVisitorIdentityRequest identityArg = (Messages.SetVisitorIdentityRequest) args.get(0);
                // The identity request is passed together with a callback, so the reply waits for
                // the api to finish, as with the push-notification start.
                api.setVisitorIdentity(identityArg, new Messages.Result<Void>() {
                    @Override
                    public void success(Void result) {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                    }

                    @Override
                    public void error(Throwable error) {
                        ArrayList<Object> wrappedError = Messages.wrapError(error);
                        reply.reply(wrappedError);
                    }
                });
            });
        } else {
            setVisitorIdentityChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> clearVisitorIdentityChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.clearVisitorIdentity", getCodec());
        if (api != null) {
            clearVisitorIdentityChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                // This call takes no arguments, so the message is not read at all.
                api.clearVisitorIdentity(new Messages.Result<Void>() {
                    @Override
                    public void success(Void result) {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                    }

                    @Override
                    public void error(Throwable error) {
                        ArrayList<Object> wrappedError = Messages.wrapError(error);
                        reply.reply(wrappedError);
                    }
                });
            });
        } else {
            clearVisitorIdentityChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> startChatChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.startChat", getCodec());
        if (api != null) {
            startChatChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The start-chat request is read from the message and the api is called directly,
                // so any throwable becomes an error reply through the catch below.
                Messages.StartChatRequest configArg = (Messages.StartChatRequest) args.get(0);
                try {
                    api.startChat(configArg);
                    wrapped.add(0, null);
                }
                catch (Throwable exception) {
                    wrapped = Messages.wrapError(exception);
                }
                reply.reply(wrapped);
            });
        } else {
            startChatChannel.setMessageHandler(null);
        }
        BasicMessageChannel<Object> getHasOngoingChatSessionChannel =
                new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.ChatSDKV2Api.getHasOngoingChatSession", getCodec());
        if (api != null) {
            getHasOngoingChatSessionChannel.setMessageHandler((message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<>();
                api.getHasOngoingChatSession(new Messages.Result<Boolean>() {
                    @Override
                    public void success(Boolean result) {
                        // The boolean result goes at index 0, so an ongoing session replies
                        // [true]. A null Boolean from the api would be sent as [null].
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                    }

                    @Override
                    public void error(Throwable error) {
                        ArrayList<Object> wrappedError = Messages.wrapError(error);
                        reply.reply(wrappedError);
                    }
                });
            });
        } else {
            getHasOngoingChatSessionChannel.setMessageHandler(null);
        }
    }

    /**
     * Both this method and the channel setup use the single codec instance that knows the request
     * classes used by this api.
     */
    public static MessageCodec<Object> getCodec() {
        return Messages.ChatSDKV2ApiCodec.INSTANCE;
    }
}
