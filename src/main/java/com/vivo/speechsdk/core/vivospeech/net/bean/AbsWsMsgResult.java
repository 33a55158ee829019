/*
 * Serves as the empty serializable base type that the socket's message results share; it declares
 * no fields.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

import java.io.Serializable;

/**
 * Base of every message the speech websocket server sends.
 */
public abstract class AbsWsMsgResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
