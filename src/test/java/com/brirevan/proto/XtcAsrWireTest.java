package com.brirevan.proto;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import org.junit.Test;

/** The ASR frames are lite messages: what the client builds must parse back field by field. */
public class XtcAsrWireTest {
    @Test
    public void netDataWrapperSurvivesTheWire() throws Exception {
        XtcAsr$NetDataWrapper.NetDataWrapperBuilder b = XtcAsr$NetDataWrapper.newBuilder();
        b.setAppKey2("key");
        b.setType2("asr");
        b.setAccountId2("42");
        b.setMsgId2(7L);
        XtcAsr$NetDataWrapper sent = b.build();
        sent.setData(ByteString.copyFromUtf8("pcm"));

        XtcAsr$NetDataWrapper got = XtcAsr$NetDataWrapper.parseFrom(sent.toByteArray());

        assertEquals("key", got.getAppKey());
        assertEquals("asr", got.getType());
        assertEquals("42", got.getAccountId());
        assertEquals(7L, got.getMsgId());
        assertEquals("pcm", got.getData().toStringUtf8());
    }
}
