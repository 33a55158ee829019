package com.brirevan.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.google.protobuf.Parser;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import b5.MethodSwitchMap;

public final class XtcAsr$AsrRequestData extends GeneratedMessageLite<XtcAsr$AsrRequestData, XtcAsr$AsrRequestData.AsrRequestDataBuilder> implements MessageLiteOrBuilder {
    public static final int ACTION_FIELD_NUMBER = 3;
    public static final int CONTENT_FIELD_NUMBER = 5;
    private static final XtcAsr$AsrRequestData DEFAULT_INSTANCE = new XtcAsr$AsrRequestData();
    public static final int ENCODETYPE_FIELD_NUMBER = 4;
    public static final int INDEX_FIELD_NUMBER = 2;
    private static volatile Parser<XtcAsr$AsrRequestData> PARSER;
    public static final int SESSIONID_FIELD_NUMBER = 1;
    private String action_ = "";
    private ByteString content_ = ByteString.EMPTY;
    private String encodeType_ = "";
    private long index_;
    private String sessionId_ = "";

    public static final class AsrRequestDataBuilder extends GeneratedMessageLite.Builder<XtcAsr$AsrRequestData, AsrRequestDataBuilder> implements MessageLiteOrBuilder {
        public AsrRequestDataBuilder() {
            super(XtcAsr$AsrRequestData.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (MethodSwitchMap.methodToInvoke[methodToInvoke.ordinal()]) {
            case 1:
                return new XtcAsr$AsrRequestData();
            case 2:
                return new AsrRequestDataBuilder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0002\u0003\u0208\u0004\u0208\u0005\n", new Object[]{"sessionId_", "index_", "action_", "encodeType_", "content_"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<XtcAsr$AsrRequestData> parser = PARSER;
                if (parser == null) {
                    synchronized (XtcAsr$AsrRequestData.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(XtcAsr$AsrRequestData.class, DEFAULT_INSTANCE);
    }

    private XtcAsr$AsrRequestData() {
    }

    private void clearAction() {
        action_ = getDefaultInstance().getAction();
    }

    private void clearContent() {
        content_ = getDefaultInstance().getContent();
    }

    private void clearEncodeType() {
        encodeType_ = getDefaultInstance().getEncodeType();
    }

    private void clearIndex() {
        index_ = 0;
    }

    private void clearSessionId() {
        sessionId_ = getDefaultInstance().getSessionId();
    }

    public static XtcAsr$AsrRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AsrRequestDataBuilder newBuilder() {
        return (AsrRequestDataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AsrRequestDataBuilder newBuilder(XtcAsr$AsrRequestData prototype) {
        return (AsrRequestDataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static XtcAsr$AsrRequestData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AsrRequestData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AsrRequestData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AsrRequestData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AsrRequestData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AsrRequestData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AsrRequestData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AsrRequestData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$AsrRequestData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AsrRequestData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$AsrRequestData parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AsrRequestData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<XtcAsr$AsrRequestData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public final void setAction(String value) {
        value.getClass();
        action_ = value;
    }

    private void setActionBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        action_ = value.toStringUtf8();
    }

    public final void setContent(ByteString value) {
        value.getClass();
        content_ = value;
    }

    public final void setEncodeType(String value) {
        value.getClass();
        encodeType_ = value;
    }

    private void setEncodeTypeBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        encodeType_ = value.toStringUtf8();
    }

    public final void setIndex(long value) {
        index_ = value;
    }

    public final void setSessionId(String value) {
        value.getClass();
        sessionId_ = value;
    }

    private void setSessionIdBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        sessionId_ = value.toStringUtf8();
    }

    public String getAction() {
        return action_;
    }

    public ByteString getActionBytes() {
        return ByteString.copyFromUtf8(action_);
    }

    public ByteString getContent() {
        return content_;
    }

    public String getEncodeType() {
        return encodeType_;
    }

    public ByteString getEncodeTypeBytes() {
        return ByteString.copyFromUtf8(encodeType_);
    }

    public long getIndex() {
        return index_;
    }

    public String getSessionId() {
        return sessionId_;
    }

    public ByteString getSessionIdBytes() {
        return ByteString.copyFromUtf8(sessionId_);
    }
}
