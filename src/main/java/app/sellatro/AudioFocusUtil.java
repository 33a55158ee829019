/*
 * Lazily created singleton that owns one audio focus listener and forwards every focus change it
 * receives to the keyboard view held by the registered callback.
 */
package app.sellatro;

import app.asr.SwitchedCallback;
import app.asr.UiStateHelper;
import app.keyboard.ui.VoiceKeyboardView;
import app.util.Logger;

import android.media.AudioManager;

final public class AudioFocusUtil {
    public static volatile AudioFocusUtil instance;
    public final Object lock = new Object();
    public AudioFocusCallback focusCallback;
    public final AudioFocusChangeListener focusChangeListener = new AudioFocusChangeListener();

    public static AudioFocusUtil getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (AudioFocusUtil.class) {
                if (instance == null)
                    instance = new AudioFocusUtil();
            }
        }
        return instance;
    }

    public interface AudioFocusCallback {
    }

    class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public final void onAudioFocusChange(int focusChange) {
            Logger.log("AudioFocusUtil", UiStateHelper.newBuilder("mAudioFocusChangeListener:").append(focusChangeListener).append(", focusChange:").append(focusChange).toString());
            // Reading the field once into a local keeps a concurrent reset to null from landing
            // between the null check and the cast; with no callback the change is only logged.
            AudioFocusCallback iAudioFocusCallback = focusCallback;
            if (iAudioFocusCallback != null) {
                // The only callback implementation wraps the keyboard view
                VoiceKeyboardView keyboardView = (VoiceKeyboardView) ((SwitchedCallback) iAudioFocusCallback).payload;
                Logger.log("VoiceKeyboardView", "mAudioFocusListener focusChange:" + focusChange);
                keyboardView.handleAudioFocusChange();
            }
        }
    }
}
