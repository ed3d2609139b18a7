/*
 * Defines the calls that the chat plugin answers and the request objects they carry. Each request
 * class turns its fields into a list with toList and rebuilds itself from that list by position
 * with fromList. The two codecs put a one-byte type tag before that list, so a request is read
 * back as its own class and not as a bare list. The host interfaces are implemented by
 * ZendeskFlutterPlugin. Calls that take a Result can answer later through success or error.
 */
package com.hms.zendesk_flutter;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat plugin's host APIs as the Dart side calls them, their request classes, and the codecs
 * that carry those requests as lists of their fields.
 */
public class Messages {

    /** The error envelope: [error class, message, stack trace]. */
    @NonNull
    static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        // Three entries in a fixed order: the simple class name, the message, and the full stack
        // trace text. The message is null for a throwable created without one.
        return new ArrayList<>(Arrays.asList(
                exception.getClass().getSimpleName(), exception.getMessage(), Log.getStackTraceString(exception)));
    }

    /**
     * ZendeskFlutterPlugin calls exactly one of these per request, sometimes from a later
     * callback, as startReceivingZendeskPushNotification does after Firebase answers.
     */
    public interface Result<T> {
        void success(T result);

        void error(@NonNull Throwable error);
    }

    public static final class InitializeChatSDKRequest {
        private String accountKey;

        public String getAccountKey() { return accountKey; }

        public void setAccountKey(String accountKey) { this.accountKey = accountKey; }

        /**
         * The single entry goes at index 0, which is where fromList reads it. A null key travels
         * as a null entry, not as an empty list.
         */
        ArrayList<Object> toList() { return new ArrayList<>(Arrays.asList(accountKey)); }

        /**
         * Reads by position only. An empty list throws IndexOutOfBoundsException, and a non-String
         * entry throws ClassCastException.
         */
        static InitializeChatSDKRequest fromList(ArrayList<Object> list) {
            InitializeChatSDKRequest request = new InitializeChatSDKRequest();
            request.setAccountKey((String) list.get(0));
            return request;
        }
    }

    public static final class SetLoggableRequest {
        /**
         * This is a boxed Boolean, so a null from the list survives decoding. setLoggable treats
         * null as false.
         */
        private Boolean isLoggable;

        public Boolean getIsLoggable() { return isLoggable; }

        public void setIsLoggable(Boolean isLoggable) { this.isLoggable = isLoggable; }

        ArrayList<Object> toList() { return new ArrayList<>(Arrays.asList(isLoggable)); }

        static SetLoggableRequest fromList(ArrayList<Object> list) {
            SetLoggableRequest request = new SetLoggableRequest();
            request.setIsLoggable((Boolean) list.get(0));
            return request;
        }
    }

    public static final class SetVisitorIdentityRequest {
        private String name;
        private String email;
        private String phoneNumber;

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public String getEmail() { return email; }

        public void setEmail(String email) { this.email = email; }

        public String getPhoneNumber() { return phoneNumber; }

        public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

        /**
         * The order is name, email, phoneNumber, which matches indexes 0, 1 and 2 in fromList
         * below. Any of the three may be null.
         */
        ArrayList<Object> toList() { return new ArrayList<>(Arrays.asList(name, email, phoneNumber)); }

        static SetVisitorIdentityRequest fromList(ArrayList<Object> list) {
            SetVisitorIdentityRequest request = new SetVisitorIdentityRequest();
            request.setName((String) list.get(0));
            request.setEmail((String) list.get(1));
            request.setPhoneNumber((String) list.get(2));
            return request;
        }
    }

    public static final class SetVisitorCustomInfoRequest {
        private String note;
        private List<String> tags;

        public String getNote() { return note; }

        public void setNote(String note) { this.note = note; }

        public List<String> getTags() { return tags; }

        public void setTags(List<String> tags) { this.tags = tags; }

        /**
         * Index 0 is note and index 1 is tags. The tags list goes in as it is, without a copy.
         */
        ArrayList<Object> toList() { return new ArrayList<>(Arrays.asList(note, tags)); }

        @SuppressWarnings("unchecked")
        static SetVisitorCustomInfoRequest fromList(ArrayList<Object> list) {
            SetVisitorCustomInfoRequest request = new SetVisitorCustomInfoRequest();
            request.setNote((String) list.get(0));
            // The cast is unchecked, so element types are not tested here. A non-String tag fails
            // only later, where an element is read as a String.
            request.setTags((List<String>) list.get(1));
            return request;
        }
    }

    public static final class StartChatRequest {
        private String department;
        private String toolbarTitle;

        public String getDepartment() { return department; }

        public void setDepartment(String department) { this.department = department; }

        public String getToolbarTitle() { return toolbarTitle; }

        public void setToolbarTitle(String toolbarTitle) { this.toolbarTitle = toolbarTitle; }

        /**
         * department is at index 0 and toolbarTitle is at index 1. fromList must keep the same
         * order.
         */
        ArrayList<Object> toList() { return new ArrayList<>(Arrays.asList(department, toolbarTitle)); }

        static StartChatRequest fromList(ArrayList<Object> list) {
            StartChatRequest request = new StartChatRequest();
            request.setDepartment((String) list.get(0));
            request.setToolbarTitle((String) list.get(1));
            return request;
        }
    }

    /**
     * Methods that take a Result report their outcome through it, possibly after returning. The
     * other methods are done when they return, and any exception they throw leaves the method.
     */
    public interface ChatSDKV2Api {
        void initializeChatSDK(@NonNull InitializeChatSDKRequest accountKey);

        void startReceivingZendeskPushNotification(@NonNull Result<Void> result);

        void stopReceivingZendeskPushNotification();

        void dismissPushedNotification();

        void setVisitorCustomInfo(@NonNull SetVisitorCustomInfoRequest customInfo);

        void setVisitorIdentity(@NonNull SetVisitorIdentityRequest identity, @NonNull Result<Void> result);

        void clearVisitorIdentity(@NonNull Result<Void> result);

        void startChat(@NonNull StartChatRequest config);

        void getHasOngoingChatSession(@NonNull Result<Boolean> result);
    }

    public interface ZendeskSDKApi {
        void setLoggable(@NonNull SetLoggableRequest loggable);
    }

    /** Each request travels as its type byte (from 128) and then the list of its fields. */
    @SuppressWarnings("unchecked")
    static class ChatSDKV2ApiCodec extends StandardMessageCodec {
        /**
         * The codec has no fields, so this one shared instance can serve every use.
         */
        public static final ChatSDKV2ApiCodec INSTANCE = new ChatSDKV2ApiCodec();

        @Override
        @Nullable
        protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
            // Tags 128 to 131 sit above the standard codec's own type bytes, so they don't clash
            // with strings, lists or booleans. readValue then reads the list that follows, and
            // fromList picks the fields from it.
            switch (type) {
                // type is a signed byte, so 128 arrives as -128. Without the cast, the comparison
                // with the int 128 would never match.
                case (byte) 128:
                    return InitializeChatSDKRequest.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 129:
                    return SetVisitorCustomInfoRequest.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 130:
                    return SetVisitorIdentityRequest.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 131:
                    return StartChatRequest.fromList((ArrayList<Object>) readValue(buffer));
                default:
                    // Any other tag is a plain value that the standard codec decodes itself.
                    return super.readValueOfType(type, buffer);
            }
        }

        @Override
        protected void writeValue(@NonNull ByteArrayOutputStream stream, @Nullable Object value) {
            // The classes are final and unrelated, so the order of these checks doesn't change the
            // result.
            if (value instanceof InitializeChatSDKRequest) {
                // ByteArrayOutputStream.write keeps only the low 8 bits, so this writes the single
                // byte 0x80 that readValueOfType reads back as (byte) 128.
                stream.write(128);
                // The list goes back through this same override. Its elements (strings, booleans
                // and the tags list) are not request classes, so they fall through to super.
                writeValue(stream, ((InitializeChatSDKRequest) value).toList());
            } else if (value instanceof SetVisitorCustomInfoRequest) {
                stream.write(129);
                writeValue(stream, ((SetVisitorCustomInfoRequest) value).toList());
            } else if (value instanceof SetVisitorIdentityRequest) {
                stream.write(130);
                writeValue(stream, ((SetVisitorIdentityRequest) value).toList());
            } else if (value instanceof StartChatRequest) {
                stream.write(131);
                writeValue(stream, ((StartChatRequest) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    /**
     * This codec has its own numbering. Tag 128 here means SetLoggableRequest, while the same byte
     * means InitializeChatSDKRequest in ChatSDKV2ApiCodec, so a message can only be read with the
     * codec that wrote it.
     */
    @SuppressWarnings("unchecked")
    static class ZendeskSDKApiCodec extends StandardMessageCodec {
        public static final ZendeskSDKApiCodec INSTANCE = new ZendeskSDKApiCodec();

        @Override
        @Nullable
        protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
            // As in ChatSDKV2ApiCodec, the cast lets the signed byte -128 match tag 128.
            if (type == (byte) 128) {
                return SetLoggableRequest.fromList((ArrayList<Object>) readValue(buffer));
            }
            return super.readValueOfType(type, buffer);
        }

        @Override
        protected void writeValue(@NonNull ByteArrayOutputStream stream, @Nullable Object value) {
            if (value instanceof SetLoggableRequest) {
                // The one-byte tag goes first, then the one-entry list of fields from toList.
                stream.write(128);
                writeValue(stream, ((SetLoggableRequest) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }
}
