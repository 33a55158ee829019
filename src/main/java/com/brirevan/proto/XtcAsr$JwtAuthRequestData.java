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

public final class XtcAsr$JwtAuthRequestData extends GeneratedMessageLite<XtcAsr$JwtAuthRequestData, XtcAsr$JwtAuthRequestData.JwtAuthRequestDataBuilder> implements MessageLiteOrBuilder {
    public static final int JWTTOKEN_FIELD_NUMBER = 1;
    private static final XtcAsr$JwtAuthRequestData DEFAULT_INSTANCE = new XtcAsr$JwtAuthRequestData();
    private static volatile Parser<XtcAsr$JwtAuthRequestData> PARSER;
    private String jwtToken_ = "";

    public static final class JwtAuthRequestDataBuilder extends GeneratedMessageLite.Builder<XtcAsr$JwtAuthRequestData, JwtAuthRequestDataBuilder> implements MessageLiteOrBuilder {
        public JwtAuthRequestDataBuilder() {
            super(XtcAsr$JwtAuthRequestData.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (MethodSwitchMap.methodToInvoke[methodToInvoke.ordinal()]) {
            case 1:
                return new XtcAsr$JwtAuthRequestData();
            case 2:
                return new JwtAuthRequestDataBuilder();
            case 3:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208", new Object[]{"jwtToken_"});
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                Parser<XtcAsr$JwtAuthRequestData> parser = PARSER;
                if (parser == null) {
                    synchronized (XtcAsr$JwtAuthRequestData.class) {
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
        GeneratedMessageLite.registerDefaultInstance(XtcAsr$JwtAuthRequestData.class, DEFAULT_INSTANCE);
    }

    private XtcAsr$JwtAuthRequestData() {
    }

    private void clearJwtToken() {
        jwtToken_ = getDefaultInstance().getJwtToken();
    }

    public static XtcAsr$JwtAuthRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static JwtAuthRequestDataBuilder newBuilder() {
        return (JwtAuthRequestDataBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static JwtAuthRequestDataBuilder newBuilder(XtcAsr$JwtAuthRequestData prototype) {
        return (JwtAuthRequestDataBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$JwtAuthRequestData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static XtcAsr$JwtAuthRequestData parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static XtcAsr$JwtAuthRequestData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Parser<XtcAsr$JwtAuthRequestData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public final void setJwtToken(String value) {
        value.getClass();
        jwtToken_ = value;
    }

    private void setJwtTokenBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        jwtToken_ = value.toStringUtf8();
    }

    public String getJwtToken() {
        return jwtToken_;
    }

    public ByteString getJwtTokenBytes() {
        return ByteString.copyFromUtf8(jwtToken_);
    }
}
