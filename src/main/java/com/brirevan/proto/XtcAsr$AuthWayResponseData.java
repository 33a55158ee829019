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

public final class XtcAsr$AuthWayResponseData extends GeneratedMessageLite<XtcAsr$AuthWayResponseData, XtcAsr$AuthWayResponseData.AuthWayResponseDataBuilder> implements MessageLiteOrBuilder {
    public static final int AUTHWAY_FIELD_NUMBER = 1;
    private static final XtcAsr$AuthWayResponseData DEFAULT_INSTANCE = new XtcAsr$AuthWayResponseData();
    public static final int HEARTBEATSECONDS_FIELD_NUMBER = 3;
    private static volatile Parser<XtcAsr$AuthWayResponseData> PARSER;
    public static final int RSAPUBKEY_FIELD_NUMBER = 2;
    private String authWay_ = "";
    private long heartbeatSeconds_;
    private String rsaPubKey_ = "";

    public static final class AuthWayResponseDataBuilder extends GeneratedMessageLite.Builder<XtcAsr$AuthWayResponseData, AuthWayResponseDataBuilder> implements MessageLiteOrBuilder {
        public AuthWayResponseDataBuilder() {
            super(XtcAsr$AuthWayResponseData.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (MethodSwitchMap.methodToInvoke[methodToInvoke.ordinal()]) {
            case 1:
                return new XtcAsr$AuthWayResponseData();
            case 2:
                return new AuthWayResponseDataBuilder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0002", new Object[]{"authWay_", "rsaPubKey_", "heartbeatSeconds_"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<XtcAsr$AuthWayResponseData> parser = PARSER;
                if (parser == null) {
                    synchronized (XtcAsr$AuthWayResponseData.class) {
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
        GeneratedMessageLite.registerDefaultInstance(XtcAsr$AuthWayResponseData.class, DEFAULT_INSTANCE);
    }

    private XtcAsr$AuthWayResponseData() {
    }

    private void clearAuthWay() {
        authWay_ = getDefaultInstance().getAuthWay();
    }

    private void clearHeartbeatSeconds() {
        heartbeatSeconds_ = 0;
    }

    private void clearRsaPubKey() {
        rsaPubKey_ = getDefaultInstance().getRsaPubKey();
    }

    public static XtcAsr$AuthWayResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AuthWayResponseDataBuilder newBuilder() {
        return (AuthWayResponseDataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static AuthWayResponseDataBuilder newBuilder(XtcAsr$AuthWayResponseData prototype) {
        return (AuthWayResponseDataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AuthWayResponseData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$AuthWayResponseData parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$AuthWayResponseData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<XtcAsr$AuthWayResponseData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setAuthWay(String value) {
        value.getClass();
        authWay_ = value;
    }

    private void setAuthWayBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        authWay_ = value.toStringUtf8();
    }

    private void setHeartbeatSeconds(long value) {
        heartbeatSeconds_ = value;
    }

    private void setRsaPubKey(String value) {
        value.getClass();
        rsaPubKey_ = value;
    }

    private void setRsaPubKeyBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        rsaPubKey_ = value.toStringUtf8();
    }

    public String getAuthWay() {
        return authWay_;
    }

    public ByteString getAuthWayBytes() {
        return ByteString.copyFromUtf8(authWay_);
    }

    public long getHeartbeatSeconds() {
        return heartbeatSeconds_;
    }

    public String getRsaPubKey() {
        return rsaPubKey_;
    }

    public ByteString getRsaPubKeyBytes() {
        return ByteString.copyFromUtf8(rsaPubKey_);
    }
}
