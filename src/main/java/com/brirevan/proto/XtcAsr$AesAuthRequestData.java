package com.brirevan.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.google.protobuf.Parser;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.InvalidProtocolBufferException;
import b5.MethodSwitchMap;

public final class XtcAsr$AesAuthRequestData extends GeneratedMessageLite<XtcAsr$AesAuthRequestData, XtcAsr$AesAuthRequestData.AesAuthRequestDataBuilder> implements MessageLiteOrBuilder {
    public static final int ENCRYPTAESKEY_FIELD_NUMBER = 1;
    private static final XtcAsr$AesAuthRequestData DEFAULT_INSTANCE = new XtcAsr$AesAuthRequestData();
    private static volatile Parser<XtcAsr$AesAuthRequestData> PARSER;
    private ByteString encryptAesKey_ = ByteString.EMPTY;

    public static final class AesAuthRequestDataBuilder extends GeneratedMessageLite.Builder<XtcAsr$AesAuthRequestData, AesAuthRequestDataBuilder> implements MessageLiteOrBuilder {
        public AesAuthRequestDataBuilder() {
            super(XtcAsr$AesAuthRequestData.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (MethodSwitchMap.methodToInvoke[methodToInvoke.ordinal()]) {
            case 1:
                return new XtcAsr$AesAuthRequestData();
            case 2:
                return new AesAuthRequestDataBuilder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\n", new Object[]{"encryptAesKey_"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<XtcAsr$AesAuthRequestData> parser = PARSER;
                if (parser == null) {
                    synchronized (XtcAsr$AesAuthRequestData.class) {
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
        GeneratedMessageLite.registerDefaultInstance(XtcAsr$AesAuthRequestData.class, DEFAULT_INSTANCE);
    }

    private XtcAsr$AesAuthRequestData() {
    }

    private void clearEncryptAesKey() {
        encryptAesKey_ = getDefaultInstance().getEncryptAesKey();
    }

    public static XtcAsr$AesAuthRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AesAuthRequestDataBuilder newBuilder() {
        return (AesAuthRequestDataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AesAuthRequestDataBuilder newBuilder(XtcAsr$AesAuthRequestData prototype) {
        return (AesAuthRequestDataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AesAuthRequestData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$AesAuthRequestData parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AesAuthRequestData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<XtcAsr$AesAuthRequestData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public final void setEncryptAesKey(ByteString value) {
        value.getClass();
        encryptAesKey_ = value;
    }

    public ByteString getEncryptAesKey() {
        return encryptAesKey_;
    }
}
