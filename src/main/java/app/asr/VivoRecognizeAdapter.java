/*
 * Forwards the recognizer's callbacks to an IAsrListener. onEnd is passed on as onClose, and
 * speech start, speech end and volume events are dropped. On init it generates a new session id
 * under the engine's lock before telling the listener. Each result is wrapped in an AsrInfo that
 * carries whatever session id the engine holds at that moment, so results are tagged with the id
 * from the latest init or resetSession.
 */
package app.asr;

import android.os.Bundle;

import com.brirevan.asr.AsrInfo;
import com.brirevan.asr.IAsrListener;
import com.brirevan.utils.encode.TokenGenerator;
import com.brirevan.vivoasr.VivoAsrManager;

public final class VivoRecognizeAdapter implements VivoAsrManager.VivoRecognizeListener {

    public final IAsrListener listener;
    public final VivoAsrEngine engine;

    public VivoRecognizeAdapter(VivoAsrEngine engine, IAsrListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public void onInit() {
        // The id is set before listener.onInit is called, so results that arrive after init
        // already carry it.
        synchronized (engine.lock) {
            engine.sessionId = TokenGenerator.generate();
        }

        listener.onInit();
    }

    @Override
    public void onEnd() {
        listener.onClose();
    }

    @Override
    public void onError(int reason, String description) {
        listener.onError(reason, description);
    }

    @Override
    public void onEvent(int event, Bundle params) {
        listener.onEvent(event, params);
    }

    @Override
    public void onRecordStart() {
        listener.onRecordStart();
    }

    @Override
    public void onSpeechStart() {
        // Nothing to do.
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Nothing to do.
    }

    @Override
    public void onSpeechEnd() {
        // Nothing to do.
    }

    @Override
    public void onRecordEnd() {
        listener.onRecordEnd();
    }

    @Override
    public void onAudioProcess(byte[] buffer, int length) {
        listener.onAudioProcess(buffer, length);
    }

    @Override
    public void onAsrResult(String text, boolean isVadEnd) {
        // The id is read without the lock. After clearSessionId it is null.
        listener.onAsrResult(new AsrInfo(engine.sessionId, text, isVadEnd));
    }

}
