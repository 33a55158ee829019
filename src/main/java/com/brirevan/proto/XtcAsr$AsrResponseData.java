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

public final class XtcAsr$AsrResponseData extends GeneratedMessageLite<XtcAsr$AsrResponseData, XtcAsr$AsrResponseData.AsrResponseDataBuilder> implements MessageLiteOrBuilder {
    public static final int CODE_FIELD_NUMBER = 4;
    public static final int CONTENT_FIELD_NUMBER = 5;
    private static final XtcAsr$AsrResponseData DEFAULT_INSTANCE = new XtcAsr$AsrResponseData();
    public static final int FINISH_FIELD_NUMBER = 3;
    public static final int INDEX_FIELD_NUMBER = 2;
    private static volatile Parser<XtcAsr$AsrResponseData> PARSER;
    public static final int SESSIONID_FIELD_NUMBER = 1;
    private String code_ = "";
    private ByteString content_ = ByteString.EMPTY;
    private boolean finish_;
    private long index_;
    private String sessionId_ = "";

    public static final class AsrResponseDataBuilder extends GeneratedMessageLite.Builder<XtcAsr$AsrResponseData, AsrResponseDataBuilder> implements MessageLiteOrBuilder {
        public AsrResponseDataBuilder() {
            super(XtcAsr$AsrResponseData.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (MethodSwitchMap.methodToInvoke[methodToInvoke.ordinal()]) {
            case 1:
                return new XtcAsr$AsrResponseData();
            case 2:
                return new AsrResponseDataBuilder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0002\u0003\u0007\u0004\u0208\u0005\n", new Object[]{"sessionId_", "index_", "finish_", "code_", "content_"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<XtcAsr$AsrResponseData> parser = PARSER;
                if (parser == null) {
                    synchronized (XtcAsr$AsrResponseData.class) {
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
        GeneratedMessageLite.registerDefaultInstance(XtcAsr$AsrResponseData.class, DEFAULT_INSTANCE);
    }

    private XtcAsr$AsrResponseData() {
    }

    private void clearCode() {
        code_ = getDefaultInstance().getCode();
    }

    private void clearContent() {
        content_ = getDefaultInstance().getContent();
    }

    private void clearFinish() {
        finish_ = false;
    }

    private void clearIndex() {
        index_ = 0;
    }

    private void clearSessionId() {
        sessionId_ = getDefaultInstance().getSessionId();
    }

    public static XtcAsr$AsrResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AsrResponseDataBuilder newBuilder() {
        return (AsrResponseDataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AsrResponseDataBuilder newBuilder(XtcAsr$AsrResponseData prototype) {
        return (AsrResponseDataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static XtcAsr$AsrResponseData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AsrResponseData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AsrResponseData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AsrResponseData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AsrResponseData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AsrResponseData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AsrResponseData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AsrResponseData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$AsrResponseData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AsrResponseData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$AsrResponseData parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AsrResponseData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<XtcAsr$AsrResponseData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setCode(String value) {
        value.getClass();
        code_ = value;
    }

    private void setCodeBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        code_ = value.toStringUtf8();
    }

    private void setContent(ByteString value) {
        value.getClass();
        content_ = value;
    }

    private void setFinish(boolean value) {
        finish_ = value;
    }

    private void setIndex(long value) {
        index_ = value;
    }

    private void setSessionId(String value) {
        value.getClass();
        sessionId_ = value;
    }

    private void setSessionIdBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        sessionId_ = value.toStringUtf8();
    }

    public String getCode() {
        return code_;
    }

    public ByteString getCodeBytes() {
        return ByteString.copyFromUtf8(code_);
    }

    public ByteString getContent() {
        return content_;
    }

    public boolean getFinish() {
        return finish_;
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
