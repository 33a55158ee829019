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

public final class XtcAsr$NetDataWrapper extends GeneratedMessageLite<XtcAsr$NetDataWrapper, XtcAsr$NetDataWrapper.NetDataWrapperBuilder> implements MessageLiteOrBuilder {
    public static final int ACCOUNTID_FIELD_NUMBER = 3;
    public static final int APPKEY_FIELD_NUMBER = 1;
    public static final int DATA_FIELD_NUMBER = 4;
    private static final XtcAsr$NetDataWrapper DEFAULT_INSTANCE = new XtcAsr$NetDataWrapper();
    public static final int MSGID_FIELD_NUMBER = 5;
    private static volatile Parser<XtcAsr$NetDataWrapper> PARSER;
    public static final int TYPE_FIELD_NUMBER = 2;
    private String accountId_ = "";
    private String appKey_ = "";
    private ByteString data_ = ByteString.EMPTY;
    private long msgId_;
    private String type_ = "";

    public static final class NetDataWrapperBuilder extends GeneratedMessageLite.Builder<XtcAsr$NetDataWrapper, NetDataWrapperBuilder> implements MessageLiteOrBuilder {
        public NetDataWrapperBuilder() {
            super(XtcAsr$NetDataWrapper.DEFAULT_INSTANCE);
        }

        public final NetDataWrapperBuilder setAccountId(String value) {
            copyOnWrite();
            instance.setAccountId(value);
            return this;
        }

        public final NetDataWrapperBuilder setAppKey(String value) {
            copyOnWrite();
            instance.setAppKey(value);
            return this;
        }

        public final NetDataWrapperBuilder setMsgId(long value) {
            copyOnWrite();
            instance.setMsgId(value);
            return this;
        }

        public final NetDataWrapperBuilder setType(String value) {
            copyOnWrite();
            instance.setType(value);
            return this;
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (MethodSwitchMap.methodToInvoke[methodToInvoke.ordinal()]) {
            case 1:
                return new XtcAsr$NetDataWrapper();
            case 2:
                return new NetDataWrapperBuilder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\n\u0005\u0002", new Object[]{"appKey_", "type_", "accountId_", "data_", "msgId_"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<XtcAsr$NetDataWrapper> parser = PARSER;
                if (parser == null) {
                    synchronized (XtcAsr$NetDataWrapper.class) {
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
        GeneratedMessageLite.registerDefaultInstance(XtcAsr$NetDataWrapper.class, DEFAULT_INSTANCE);
    }

    private XtcAsr$NetDataWrapper() {
    }

    private void clearAccountId() {
        accountId_ = getDefaultInstance().getAccountId();
    }

    private void clearAppKey() {
        appKey_ = getDefaultInstance().getAppKey();
    }

    private void clearData() {
        data_ = getDefaultInstance().getData();
    }

    private void clearMsgId() {
        msgId_ = 0;
    }

    private void clearType() {
        type_ = getDefaultInstance().getType();
    }

    public static XtcAsr$NetDataWrapper getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static NetDataWrapperBuilder newBuilder() {
        return (NetDataWrapperBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static NetDataWrapperBuilder newBuilder(XtcAsr$NetDataWrapper prototype) {
        return (NetDataWrapperBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static XtcAsr$NetDataWrapper parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$NetDataWrapper parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$NetDataWrapper parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$NetDataWrapper parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$NetDataWrapper parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$NetDataWrapper parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$NetDataWrapper parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$NetDataWrapper parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$NetDataWrapper parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$NetDataWrapper parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$NetDataWrapper parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$NetDataWrapper parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<XtcAsr$NetDataWrapper> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAccountId(String value) {
        value.getClass();
        accountId_ = value;
    }

    private void setAccountIdBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        accountId_ = value.toStringUtf8();
    }

    private void setAppKey(String value) {
        value.getClass();
        appKey_ = value;
    }

    private void setAppKeyBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        appKey_ = value.toStringUtf8();
    }

    public final void setData(ByteString value) {
        value.getClass();
        data_ = value;
    }

    private void setMsgId(long value) {
        msgId_ = value;
    }

    private void setType(String value) {
        value.getClass();
        type_ = value;
    }

    private void setTypeBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        type_ = value.toStringUtf8();
    }

    public String getAccountId() {
        return accountId_;
    }

    public ByteString getAccountIdBytes() {
        return ByteString.copyFromUtf8(accountId_);
    }

    public String getAppKey() {
        return appKey_;
    }

    public ByteString getAppKeyBytes() {
        return ByteString.copyFromUtf8(appKey_);
    }

    public ByteString getData() {
        return data_;
    }

    public long getMsgId() {
        return msgId_;
    }

    public String getType() {
        return type_;
    }

    public ByteString getTypeBytes() {
        return ByteString.copyFromUtf8(type_);
    }
}
