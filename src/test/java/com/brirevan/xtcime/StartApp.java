/*
 * Runs the input method as a program: main runs start through JUnitCore, so the Robolectric runner
 * supplies the Android environment. start seeds the platform prefs, optionally feeds a sound file
 * to the microphone, builds a host that reports field changes and is on Wi-Fi, and then maps each
 * token of start.taps to one ImeHost action. After each step, print writes one status line. events
 * shares eventsShown with every print, so each line lists only the analytics entries logged since
 * the previous line.
 */
package com.brirevan.xtcime;

import backend.MicFeed;

import com.brirevan.common.PlatformSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start, not a test (surefire leaves it out): boots Robolectric as the Android host,
 * which creates XtcImeApp, starts XtcIme on a text field and shows its keyboard, then applies the
 * taps given in the system property start.taps (space separated: a key text or view id name;
 * swipe-DIRECTION:target; hold:key; write:strokes on the handwriting pad; back; allow in the
 * system's permission dialog; field, a tap on the text field; wait:SECONDS, the user waits), printing
 * after each what the user sees and the analytics events sent in it. The watch is on Wi-Fi with its storage mounted. start.platform gives the platform's settings (key=value;...), start.voice
 * a sound file for the microphone. The stand-in backend (stubs/server) runs on 127.0.0.1 meanwhile. Run: mvn -q test-compile exec:exec@start -Dtaps="..."
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Count of BehaviorUtil log entries already printed; it grows with every print and is never
     * reset during a run.
     */
    private static int eventsShown;

    /**
     * The exit code is 0 only when start passed; each failure's trace goes to stderr first.
     */
    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // What the watch platform would hand the app (module switches ...): key=value pairs, ';' between.
        // The watch is bound to an account unless they give another watch_id ("watch_id=": none).
        PlatformSettings.prefs(RuntimeEnvironment.getApplication()).edit().putString("watch_id", "watch-1").commit();
        // Each pair is split at its first '=', so "a=b=c" stores key a with value "b=c"; entries
        // without '=' are skipped, including the single empty entry of the default "".
        for (String pair : System.getProperty("start.platform", "").split(";")) {
            if (pair.contains("=")) {
                PlatformSettings.prefs(RuntimeEnvironment.getApplication()).edit()
                        .putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1)).commit();
            }
        }
        // The microphone hears this sound file.
        String voice = System.getProperty("start.voice", "");
        if (!voice.isEmpty()) {
            MicFeed.install(new File(voice));
        }
        // The field reports its changes to the service, as on a device; -Dimages=1 makes it a chat app's
        // field that takes pictures.
        ImeHost host = new ImeHost().reportingChanges().onWifi();
        if (!System.getProperty("start.images", "").isEmpty()) {
            host.acceptingImages();
        }
        host.start();
        print(host, "start");
        String taps = System.getProperty("start.taps", "").trim();
        // An empty start.taps gives no steps rather than one empty tap, because splitting ""
        // yields one empty element.
        for (String key : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
            if (key.startsWith("swipe-")) {
                // For "swipe-up:GHI" the direction is the text from index 6 up to the colon ("up")
                // and the target follows the colon ("GHI"); swipe takes the target first.
                host.swipe(key.substring(key.indexOf(':') + 1), key.substring(6, key.indexOf(':')));
            } else if (key.startsWith("write:")) {
                host.write(key.substring(6));
            } else if (key.startsWith("hold:")) {
                host.press(key.substring(5), 1000);
            } else if (key.startsWith("wait:")) {
                // The seconds are parsed as a double, so "wait:0.5" is accepted.
                host.waitFor(Double.parseDouble(key.substring(5)));
            } else if (key.equals("back")) {
                host.back();
            } else if (key.equals("field")) {
                host.focusField();
            } else if (key.equals("allow")) {
                host.allow();
            } else {
                // Any other token is a key text or a view id name.
                host.tap(key);
            }
            print(host, key);
        }
        host.close();
    }

    private static void print(ImeHost host, String step) {
        // The screen part is the open screen's class name, else "keyboard" or "hidden" by whether
        // the input view is shown; pictures, toast, events, and the pinyin list with the grid's
        // item count appear only when non-empty.
        System.out.println("[" + step + "] screen=" + (host.screen() != null ? host.screen().getClass().getSimpleName()
                : host.ime.isInputViewShown() ? "keyboard" : "hidden")
                + " text='" + host.text() + "' composing='" + host.composing() + "' candidates=" + host.texts("rv_line_candidate")
                + (host.received.isEmpty() ? "" : " pictures=" + host.received.size())
                + (host.toast() == null ? "" : " toast='" + host.toast() + "'") + events()
                + (host.texts("id_recycler_view").isEmpty() ? "" : " pinyin=" + host.texts("pinyin_recycler_view")
                + " grid(" + host.ime.candidateView.adapter.getItemCount() + ")=" + host.texts("id_recycler_view")));
    }

    /** The analytics events sent since the last print, as the analytics stand-in logged them. */
    private static String events() {
        List<String> sent = new ArrayList<>();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("BehaviorUtil");
        for (ShadowLog.LogItem item : logged.subList(eventsShown, logged.size())) {
            // Messages starting with "init " are left out, so only the events themselves are
            // listed.
            if (!item.msg.startsWith("init ")) {
                sent.add(item.msg);
            }
        }
        // Advancing to the whole log length means each entry is printed once.
        eventsShown = logged.size();
        return sent.isEmpty() ? "" : " events=" + sent;
    }
}
