package com.brirevan.proto;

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

public final class XtcAsr$EncryptNetDataWrapper extends GeneratedMessageLite<XtcAsr$EncryptNetDataWrapper, XtcAsr$EncryptNetDataWrapper.EncryptNetDataWrapperBuilder> implements MessageLiteOrBuilder {
    public static final int ENCRYPT_FIELD_NUMBER = 1;
    private static final XtcAsr$EncryptNetDataWrapper DEFAULT_INSTANCE = new XtcAsr$EncryptNetDataWrapper();
    private static volatile Parser<XtcAsr$EncryptNetDataWrapper> PARSER;
    public static final int WRAPPERDATA_FIELD_NUMBER = 2;
    private boolean encrypt_;
    private ByteString wrapperData_ = ByteString.EMPTY;

    public static final class EncryptNetDataWrapperBuilder extends GeneratedMessageLite.Builder<XtcAsr$EncryptNetDataWrapper, EncryptNetDataWrapperBuilder> implements MessageLiteOrBuilder {
        public EncryptNetDataWrapperBuilder() {
            super(XtcAsr$EncryptNetDataWrapper.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (MethodSwitchMap.methodToInvoke[methodToInvoke.ordinal()]) {
            case 1:
                return new XtcAsr$EncryptNetDataWrapper();
            case 2:
                return new EncryptNetDataWrapperBuilder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0007\u0002\n", new Object[]{"encrypt_", "wrapperData_"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<XtcAsr$EncryptNetDataWrapper> parser = PARSER;
                if (parser == null) {
                    synchronized (XtcAsr$EncryptNetDataWrapper.class) {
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
        GeneratedMessageLite.registerDefaultInstance(XtcAsr$EncryptNetDataWrapper.class, DEFAULT_INSTANCE);
    }

    private XtcAsr$EncryptNetDataWrapper() {
    }

    private void clearEncrypt() {
        encrypt_ = false;
    }

    private void clearWrapperData() {
        wrapperData_ = getDefaultInstance().getWrapperData();
    }

    public static XtcAsr$EncryptNetDataWrapper getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static EncryptNetDataWrapperBuilder newBuilder() {
        return (EncryptNetDataWrapperBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static EncryptNetDataWrapperBuilder newBuilder(XtcAsr$EncryptNetDataWrapper prototype) {
        return (EncryptNetDataWrapperBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$EncryptNetDataWrapper parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$EncryptNetDataWrapper parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$EncryptNetDataWrapper parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<XtcAsr$EncryptNetDataWrapper> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public final void setEncrypt(boolean value) {
        encrypt_ = value;
    }

    public final void setWrapperData(ByteString value) {
        value.getClass();
        wrapperData_ = value;
    }

    public boolean getEncrypt() {
        return encrypt_;
    }

    public ByteString getWrapperData() {
        return wrapperData_;
    }
}
