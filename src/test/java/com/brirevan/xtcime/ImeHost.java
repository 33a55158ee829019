package com.brirevan.xtcime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.brirevan.xtcime.view.BaseKeyboardView;
import com.brirevan.xtcime.view.KeyboardLayout;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Does the framework's part around the input method, and no more: an app with a text field, the
 * service bound to that field and its window shown, screens the app starts brought up and torn down
 * as a user leaves them, and taps given by key text or view id name delivered to the real views.
 */
public final class ImeHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public EditText field;
    public XtcIme ime;
    public InputConnection connection;
    /** The stand-in backend on 127.0.0.1, which the app's base-URL setting points at. */
    public BackendServer server;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** Starts the service on a fresh text field and shows its keyboard, as on focusing the field. */
    public ImeHost start() {
        knowPlatformPermissions();
        try {
            server = new BackendServer().start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.pointAppAt(app);
        Activity hostApp = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(hostApp);
        hostApp.setContentView(field);
        field.requestFocus();
        ime = Robolectric.buildService(XtcIme.class).create().get();
        EditorInfo info = new EditorInfo();
        connection = field.onCreateInputConnection(info);
        info.packageName = hostApp.getPackageName();
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        Object window = ReflectionHelpers.getField(ime, "mWindow");
        ReflectionHelpers.callInstanceMethod(window, "setToken", ClassParameter.from(IBinder.class, new Binder()));
        ime.showWindow(true);
        settle();
        return this;
    }

    /** Stops the stand-in backend. */
    public void close() throws IOException {
        server.close();
    }

    /** The platform's own permission records, which the consent screen reads. */
    private void knowPlatformPermissions() {
        String[][] known = {{"android.permission.INTERNET", "0"}, {"android.permission.ACCESS_NETWORK_STATE", "0"},
                {"android.permission.RECORD_AUDIO", "1"}, {"android.permission.WAKE_LOCK", "0"}};
        for (String[] p : known) {
            PermissionInfo info = new PermissionInfo();
            info.name = p[0];
            info.packageName = "android";
            info.protectionLevel = Integer.parseInt(p[1]);
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
    }

    /** Lets the main looper and the app's background work run until nothing is left to do. */
    public void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            openStartedScreens();
            closeFinishedScreens();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void openStartedScreens() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void closeFinishedScreens() {
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
        }
    }

    /** The screen the user sees on top, or null when only the keyboard is up. */
    public Activity screen() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** The view tree a tap reaches: a dialog shown on top, the top screen, else the keyboard window. */
    public View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return screen() != null ? screen().getWindow().getDecorView() : ime.getWindow().getWindow().getDecorView();
    }

    /**
     * Taps, as a finger would, the shown view whose id name or text is {@code key}, or the drawn key
     * of a keyboard whose label is {@code key}: a down and an up at its centre, through the window.
     */
    public void tap(String key) {
        press(key, 0);
    }

    /** Holds the target down for {@code millis} before lifting, as a long press. */
    public void press(String key, long millis) {
        View root = root();
        int[] at = locate(root, key);
        if (at == null) {
            throw new IllegalArgumentException("nothing to tap for '" + key + "'");
        }
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + millis + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        settle();
    }

    /** Window coordinates of the target's centre, or null. */
    static int[] locate(View root, String key) {
        int[] loc = new int[2];
        View v = find(root, key);
        if (v != null) {
            v.getLocationInWindow(loc);
            return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
        }
        for (BaseKeyboardView board : boards(root, new ArrayList<>())) {
            for (Object o : board.getKeyboard().layout) {
                KeyboardLayout.Item item = (KeyboardLayout.Item) o;
                if (item.label != null && key.contentEquals(item.label)) {
                    board.getLocationInWindow(loc);
                    return new int[]{loc[0] + board.getPaddingLeft() + item.x + item.width / 2,
                            loc[1] + board.getPaddingTop() + item.y + item.height / 2};
                }
            }
        }
        return null;
    }

    private static List<BaseKeyboardView> boards(View v, List<BaseKeyboardView> out) {
        if (v instanceof BaseKeyboardView && v.isShown() && ((BaseKeyboardView) v).getKeyboard() != null) {
            out.add((BaseKeyboardView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                boards(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    static View find(View v, String key) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                if (key.equals(v.getResources().getResourceEntryName(v.getId()))) {
                    return v;
                }
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String text() {
        return field.getText().toString();
    }

    public String composing() {
        Editable e = field.getText();
        int s = BaseInputConnection.getComposingSpanStart(e);
        int t = BaseInputConnection.getComposingSpanEnd(e);
        return s < 0 || t < 0 ? "" : e.subSequence(Math.min(s, t), Math.max(s, t)).toString();
    }

    /** The texts shown in the view with the given id name (e.g. the candidate row), in order. */
    public List<String> texts(String idName) {
        List<String> out = new ArrayList<>();
        View v = findId(root(), idName);
        if (v != null) {
            collect(v, out);
        }
        return out;
    }

    static View findId(View v, String idName) {
        if (v.getId() > 0) {
            try {
                if (idName.equals(v.getResources().getResourceEntryName(v.getId()))) {
                    return v;
                }
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findId(((ViewGroup) v).getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
