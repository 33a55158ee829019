/*
 * Turns one encrypted or plain network wrapper into multi-line log text framed by start and end
 * markers. It decrypts the wrapper when needed and parses the inner NetDataWrapper. It then writes
 * the common header fields, parses the data payload according to the message type and appends the
 * fields for that type. Parse failures are caught and written into the text instead of being
 * thrown.
 */
package asr.socket;

import asr.support.AsrUtils;

import com.google.protobuf.ByteString;

import com.brirevan.audiowrapper.nativeimpl.DataConvert;
import com.brirevan.proto.XtcAsr$AesAuthRequestData;
import com.brirevan.proto.XtcAsr$AsrRequestData;
import com.brirevan.proto.XtcAsr$AsrResponseData;
import com.brirevan.proto.XtcAsr$CommResponseData;
import com.brirevan.proto.XtcAsr$EncryptNetDataWrapper;
import com.brirevan.proto.XtcAsr$JwtAuthRequestData;
import com.brirevan.proto.XtcAsr$NetDataWrapper;

import util.PathUtil;

/**
 * WebSocket日志格式化
 */
public final class WsLogFormatter {

    /**
     * A null wrapper or a failed decryption returns a plain message with no markers. An exception
     * raised later still yields framed text, with the exception message placed before the end
     * marker.
     */
    public static String formatWrapper(XtcAsr$EncryptNetDataWrapper wrapper, byte[] aesKey) {

        if (wrapper == null) {
            return "encryptDataWrapper param is null.";
        }
        StringBuilder logBuilder = PathUtil.concat("====WsLOG=START====", "\n");
        try {
            XtcAsr$NetDataWrapper dataWrapper = null;
            if (wrapper.getEncrypt()) {
                // Encrypted payloads are decrypted with aesKey first. A null result from
                // decryptAes is reported as a decrypt error, not as an exception.
                byte[] decrypted = AsrUtils.decryptAes(wrapper.getWrapperData().toByteArray(), aesKey);
                if (decrypted != null) {
                    dataWrapper = XtcAsr$NetDataWrapper.parseFrom(decrypted);
                }
            } else {
                dataWrapper = XtcAsr$NetDataWrapper.parseFrom(wrapper.getWrapperData());
            }
            if (dataWrapper == null) {
                // This early return discards the builder, so the start marker already in it is
                // dropped.
                return "decrypt data error!";
            }
            String accountId = dataWrapper.getAccountId();
            String appKey = dataWrapper.getAppKey();
            String type = dataWrapper.getType();
            logBuilder.append("encrypt:").append(wrapper.getEncrypt()).append("\n");
            logBuilder.append("accountId:").append(accountId).append("\n");
            logBuilder.append("appKey:").append(appKey).append("\n");
            logBuilder.append("type:").append(type).append("\n");
            logBuilder.append("msgId:").append(dataWrapper.getMsgId()).append("\n");
            // These five types all carry a CommResponseData payload, so they share the code and
            // desc output. For example, a heartbeat wrapper yields the header lines followed by
            // code and desc.
            if ("authWayReq".equals(type) || "authWayResp".equals(type) ||
                    "heartbeat".equals(type) || "jwtAuthResp".equals(type) ||
                    "initAesResp".equals(type)) {
                XtcAsr$CommResponseData comm = XtcAsr$CommResponseData.parseFrom(dataWrapper.getData());
                logBuilder.append("code:").append(comm.getCode()).append("\n");
                logBuilder.append("desc:").append(comm.getDesc());
            } else if ("initAesReq".equals(type)) {
                // initAesReq payloads are read as AesAuthRequestData, and only their encryptAesKey
                // field is written.
                XtcAsr$AesAuthRequestData aesReq = XtcAsr$AesAuthRequestData.parseFrom(dataWrapper.getData());
                logBuilder.append("aesKey:").append(aesReq.getEncryptAesKey());
            } else if ("jwtAuthReq".equals(type)) {
                XtcAsr$JwtAuthRequestData jwtReq = XtcAsr$JwtAuthRequestData.parseFrom(dataWrapper.getData());
                // 令牌不写入日志
                logBuilder.append("jwtToken:").append(jwtReq.getJwtToken().isEmpty() ? "" : "***");
            } else if ("asrReq".equals(type)) {
                XtcAsr$AsrRequestData req = XtcAsr$AsrRequestData.parseFrom(dataWrapper.getData());
                logBuilder.append("sessionId:").append(req.getSessionId()).append("\n");
                logBuilder.append("index:").append(req.getIndex()).append("\n");
                logBuilder.append("action:").append(req.getAction()).append("\n");
                logBuilder.append("encodeType:").append(req.getEncodeType()).append("\n");
                // Request audio content appears twice: once as the ByteString's own toString and
                // once as a hex dump of its bytes.
                logBuilder.append("content:").append(req.getContent()).append("\n");
                logBuilder.append("contentBytes:").append(DataConvert.byteArrayToHexString(req.getContent().toByteArray()));
            } else if ("asrResp".equals(type)) {
                XtcAsr$AsrResponseData resp = XtcAsr$AsrResponseData.parseFrom(dataWrapper.getData());
                logBuilder.append("sessionId:").append(resp.getSessionId()).append("\n");
                logBuilder.append("index:").append(resp.getIndex()).append("\n");
                logBuilder.append("finish:").append(resp.getFinish()).append("\n");
                logBuilder.append("code:").append(resp.getCode()).append("\n");
                logBuilder.append("content:");
                // Response content is decoded as UTF-8 text, unlike request content, which is
                // shown in hex.
                byte[] content = resp.getContent().toByteArray();
                logBuilder.append(ByteString.copyFrom(content, 0, content.length).toStringUtf8());
            } else {
                // Types not matched above fall back to CommResponseData, so they are still logged
                // with code and desc when the payload parses.
                XtcAsr$CommResponseData comm = XtcAsr$CommResponseData.parseFrom(dataWrapper.getData());
                logBuilder.append("code:").append(comm.getCode()).append("\n");
                logBuilder.append("desc:").append(comm.getDesc());
            }
            // Ends the last field line, because every branch leaves its final field without a
            // newline.
            logBuilder.append("\n");
        } catch (Exception e) {
            // Only the message text is kept; a null message is appended by StringBuilder as the
            // word null.
            logBuilder.append("log format exception:").append(e.getMessage()).append("\n");
        }
        return logBuilder.append("====WsLOG=END====").toString();
    }
}
