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

public final class XtcAsr$CommResponseData extends GeneratedMessageLite<XtcAsr$CommResponseData, XtcAsr$CommResponseData.CommResponseDataBuilder> implements MessageLiteOrBuilder {
    public static final int CODE_FIELD_NUMBER = 1;
    public static final int DESC_FIELD_NUMBER = 2;
    private static final XtcAsr$CommResponseData DEFAULT_INSTANCE = new XtcAsr$CommResponseData();
    private static volatile Parser<XtcAsr$CommResponseData> PARSER;
    private String code_ = "";
    private String desc_ = "";

    public static final class CommResponseDataBuilder extends GeneratedMessageLite.Builder<XtcAsr$CommResponseData, CommResponseDataBuilder> implements MessageLiteOrBuilder {
        public CommResponseDataBuilder() {
            super(XtcAsr$CommResponseData.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (MethodSwitchMap.methodToInvoke[methodToInvoke.ordinal()]) {
            case 1:
                return new XtcAsr$CommResponseData();
            case 2:
                return new CommResponseDataBuilder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208", new Object[]{"code_", "desc_"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<XtcAsr$CommResponseData> parser = PARSER;
                if (parser == null) {
                    synchronized (XtcAsr$CommResponseData.class) {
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
        GeneratedMessageLite.registerDefaultInstance(XtcAsr$CommResponseData.class, DEFAULT_INSTANCE);
    }

    private XtcAsr$CommResponseData() {
    }

    private void clearCode() {
        code_ = getDefaultInstance().getCode();
    }

    private void clearDesc() {
        desc_ = getDefaultInstance().getDesc();
    }

    public static XtcAsr$CommResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CommResponseDataBuilder newBuilder() {
        return (CommResponseDataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static CommResponseDataBuilder newBuilder(XtcAsr$CommResponseData prototype) {
        return (CommResponseDataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static XtcAsr$CommResponseData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$CommResponseData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$CommResponseData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$CommResponseData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$CommResponseData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$CommResponseData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$CommResponseData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$CommResponseData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$CommResponseData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$CommResponseData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$CommResponseData parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$CommResponseData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<XtcAsr$CommResponseData> parser() {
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

    private void setDesc(String value) {
        value.getClass();
        desc_ = value;
    }

    private void setDescBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        desc_ = value.toStringUtf8();
    }

    public String getCode() {
        return code_;
    }

    public ByteString getCodeBytes() {
        return ByteString.copyFromUtf8(code_);
    }

    public String getDesc() {
        return desc_;
    }

    public ByteString getDescBytes() {
        return ByteString.copyFromUtf8(desc_);
    }
}
