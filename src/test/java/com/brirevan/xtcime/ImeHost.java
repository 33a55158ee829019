/*
 * Runs the keyboard service under Robolectric with the framework's side played around it. start
 * builds a host activity holding one text field, which can be set up beforehand to report its
 * changes, accept images or take a given input type. It then brings up the backend server, starts
 * the service on the field's connection and shows the service's window. Each user action after
 * that (tap, press, drag, swipe, write, back, allow) sends touch events or calls into whichever
 * view tree is on top, then ends in settle. settle advances the main looper in small steps, opens
 * activities the app started, closes the ones that finished, and passes their results down the
 * screen stack. The setup methods must be called before start, and close ends both the service and
 * the server.
 */
package com.brirevan.xtcime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ContentInfo;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.keyboard.ui.XtcImeToast;

import com.brirevan.xtcime.view.BaseKeyboardView;
import com.brirevan.xtcime.view.HandWriteView;
import com.brirevan.xtcime.view.KeyboardLayout;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the framework's part around the input method, and no more: an app with a text field, the
 * service bound to that field and its window shown, screens the app starts brought up and torn down
 * as a user leaves them, and taps given by key text or view id name delivered to the real views.
 */
public final class ImeHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public EditText field;
    public XtcIme ime;
    /**
     * Kept so close can destroy the service through the same controller that created it.
     */
    private ServiceController<XtcIme> service;
    /**
     * The field's current connection; ReportingField replaces it whenever text set by the app
     * restarts the input.
     */
    public InputConnection connection;
    /** The stand-in backend on 127.0.0.1, which the app's base-URL setting points at. */
    public BackendServer server;
    /**
     * Screens the app started, with the newest at the head; push, peek and pop all work on that
     * end, so the head is the screen the user sees.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Request code each open screen was started with, or -1 when it was not started for a result;
     * the entry is removed when the screen closes.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Pictures the field has received from the keyboard (commitContent), when it accepts them. */
    public final List<ContentInfo> received = new ArrayList<>();
    /**
     * These three are read only in start, so setting them afterwards has no effect.
     */
    private boolean acceptsImages;
    private boolean reportsChanges;
    private int inputType;

    /**
     * Before start: the field takes pictures too, as a chat app's message field: it accepts image
     * content, and its app holds the input method's permission to read what the keyboard sends.
     */
    public ImeHost acceptingImages() {
        acceptsImages = true;
        return this;
    }

    /**
     * Before start: the field tells the service of its changes as the framework does on a device
     * (the extracted text, which the service's edit line mirrors, and the selection), so cursor
     * moves and edits outside the keyboard reach it.
     */
    public ImeHost reportingChanges() {
        reportsChanges = true;
        return this;
    }

    /** Before start: the field takes this kind of text (an InputType, e.g. a number or an e-mail address). */
    public ImeHost taking(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /** Starts the service on a fresh text field and shows its keyboard, as on focusing the field. */
    public ImeHost start() {
        // Registered before anything is started, so any screen the app opens can look them up.
        knowPlatformPermissions();
        // the system delivers the alarms that the app sets when their time comes
        ShadowAlarmManager.setAutoSchedule(true);
        try {
            server = new BackendServer().start(0);
        } catch (IOException e) {
            // An IOException from starting the server becomes unchecked, so start keeps its plain
            // chaining signature.
            throw new IllegalStateException(e);
        }
        server.pointAppAt(app);
        // setup() takes the host activity through create, start and resume, so it can hold focus
        // like an app in the foreground.
        Activity hostApp = Robolectric.buildActivity(Activity.class).setup().get();
        field = reportsChanges ? new ReportingField(hostApp) : new EditText(hostApp);
        // An inputType of 0 means none was given, and the EditText keeps its own type.
        if (inputType != 0) {
            field.setInputType(inputType);
        }
        hostApp.setContentView(field);
        field.requestFocus();
        if (acceptsImages) {
            // Returning null from the listener tells the view that all the content was consumed,
            // so no part falls back to the field's default handling.
            field.setOnReceiveContentListener(new String[]{"image/png", "image/jpeg", "image/gif", "image/webp"}, (view, payload) -> {
                received.add(payload);
                return null;
            });
            // The permission is appended to the host package's requested list with a matching
            // granted flag; both arrays grow by one together so their indexes stay aligned, and
            // null arrays count as empty.
            PackageInfo hostPackage = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(hostApp.getPackageName());
            String[] perms = hostPackage.requestedPermissions == null ? new String[0] : hostPackage.requestedPermissions;
            int[] flags = hostPackage.requestedPermissionsFlags == null ? new int[perms.length] : hostPackage.requestedPermissionsFlags;
            hostPackage.requestedPermissions = Arrays.copyOf(perms, perms.length + 1);
            hostPackage.requestedPermissions[perms.length] = "com.brirevan.xtcime.permission.READ_URI";
            hostPackage.requestedPermissionsFlags = Arrays.copyOf(flags, perms.length + 1);
            hostPackage.requestedPermissionsFlags[perms.length] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
        // Only create() is run; the service is bound to the field by hand below.
        service = Robolectric.buildService(XtcIme.class).create();
        ime = service.get();
        EditorInfo info = new EditorInfo();
        // The field fills info while it creates its connection; the package name is set afterwards
        // to the host app's, the client package the service sees.
        connection = field.onCreateInputConnection(info);
        info.packageName = hostApp.getPackageName();
        // doStartInput is not public, so it is called by reflection; restarting is false because
        // this is the field's first input.
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // The keyboard window is given a fresh Binder as its token, as the framework gives one on
        // binding, before the first showWindow.
        Object window = ReflectionHelpers.getField(ime, "mWindow");
        ReflectionHelpers.callInstanceMethod(window, "setToken", ClassParameter.from(IBinder.class, new Binder()));
        ime.showWindow(true);
        // Lets whatever the service posted while showing run before start returns.
        settle();
        return this;
    }

    /** Unbinds the service, as the framework does when the user leaves, and stops the stand-in backend. */
    public void close() throws IOException {
        service.destroy();
        server.close();
    }

    /** The platform's own permission records, which the consent screen reads. */
    private void knowPlatformPermissions() {
        // Each pair is a permission name and its protection level as a decimal string, which is
        // parsed into PermissionInfo.protectionLevel.
        String[][] known = {{"android.permission.INTERNET", "0"}, {"android.permission.ACCESS_NETWORK_STATE", "0"},
                {"android.permission.RECORD_AUDIO", "1"}, {"android.permission.WAKE_LOCK", "0"}};
        for (String[] p : known) {
            PermissionInfo info = new PermissionInfo();
            info.name = p[0];
            // Owned by the package android, as the platform's own permissions are.
            info.packageName = "android";
            info.protectionLevel = Integer.parseInt(p[1]);
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
    }

    /** Lets the main looper and the app's background work run, the app's clock moving with real time. */
    public void settle() {
        waitFor(0.6);
    }

    /** The user waits this many seconds of the app's clock, which moves as in settle. */
    public void waitFor(double seconds) {
        // Each round advances the main looper 20 ms, opens and closes screens, then sleeps 20 ms
        // of real time so background threads move with it; seconds * 50 rounds run, so settle's
        // 0.6 gives 30 rounds, 0.01 gives one, and 0 or less gives none.
        for (int i = 0; i < seconds * 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Opening comes before closing, so a screen that finishes during its own setup is
            // brought up and torn down in the same round.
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
        // Drains every start the app recorded since the last round, in order, each opened screen
        // going above the one before.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component names no class to build, so it is consumed and dropped.
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The screen takes the focus from the field, so the framework hides the keyboard.
                if (ime != null && ime.isInputViewShown()) {
                    ime.hideWindow();
                }
                // The screen is built from the very intent the app started, so it reads the extras
                // as they were sent.
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent);
                // The framework's record of the same start: a request code of 0 or more asks for a result.
                ShadowActivity.IntentForResult start;
                // For-result records are read and thrown away until one holds this same Intent
                // object; if none does, start ends null and the screen gets -1, so it hands back
                // no result.
                do {
                    start = shadowOf(screen.get()).getNextStartedActivityForResult();
                } while (start != null && start.intent != intent);
                requestCodes.put(screen.get(), start == null ? -1 : start.requestCode);
                // setup() creates, starts and resumes the screen before it becomes the head of the
                // stack.
                screens.push(screen.setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void closeFinishedScreens() {
        // Only finishing screens at the head are popped, one after another; a finishing screen
        // below one still open waits until everything above it has closed.
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            // Pause, stop and destroy run in that order, as when the user leaves a screen.
            Activity done = screens.pop().pause().stop().destroy().get();
            // A screen started for a result hands it to the screen below, which started it.
            Integer requestCode = requestCodes.remove(done);
            // A code of -1, or no screen left below, means nothing is handed back; otherwise the
            // new head gets the closed screen's starting intent, its result code and its result
            // data.
            if (requestCode != null && requestCode >= 0 && !screens.isEmpty()) {
                shadowOf(screens.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
        }
    }

    /** The screen the user sees on top, or null when only the keyboard is up. */
    public Activity screen() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** The text of the app's toast while it shows, else null. */
    public String toast() {
        // Null while no toast has been made or its popup is not showing; the text is read from the
        // view with id tv_text in the popup's content.
        PopupWindow popup = XtcImeToast.instance == null ? null : XtcImeToast.instance.popupWindow;
        return popup == null || !popup.isShowing() ? null
                : ((TextView) popup.getContentView().findViewById(R.id.tv_text)).getText().toString();
    }

    /** The view tree a tap reaches: a dialog shown on top, the top screen, else the keyboard window. */
    public View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the keyboard window is a dialog too, but below the screens
        if (dialog != null && dialog.isShowing() && (ime == null || dialog != ime.getWindow())) {
            return dialog.getWindow().getDecorView();
        }
        // With no other dialog showing, the top screen comes before the keyboard, whose window is
        // reached through the Dialog the service's getWindow returns.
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
        // The target is looked up in whichever root is on top at the moment of the call.
        View root = root();
        int[] at = locate(root, key);
        if (at == null) {
            throw new IllegalArgumentException("nothing to tap for '" + key + "'");
        }
        // Both events share t as their down time, which ties them into one gesture.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Advancing the looper by millis between down and up lets timers the view posted on the
        // down, such as for a long press, come due; with 0 nothing is advanced and the up follows
        // 50 ms later as a plain tap.
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + millis + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        settle();
    }

    /**
     * Drags the shown list with id name {@code idName} by its own length towards its end, as a
     * finger would: down, ten moves and up, through the window.
     */
    public void drag(String idName) {
        View root = root();
        View v = findId(root, idName);
        if (v == null || !v.isShown()) {
            throw new IllegalArgumentException("nothing to drag for '" + idName + "'");
        }
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // The drag is vertical when the list can scroll down, or when it cannot scroll right
        // either; otherwise it is horizontal.
        boolean down = v.canScrollVertically(1) || !v.canScrollHorizontally(1);
        // The finger starts 2 px inside the bottom-right corner and moves back by the size less 4,
        // ending 2 px inside the top or left edge, so the content scrolls towards its end; e.g. a
        // list 200 px tall at y 100 starts at y 298 and ends at y 102.
        int x = loc[0] + v.getWidth() - 2;
        int y = loc[1] + v.getHeight() - 2;
        int dx = down ? 0 : v.getWidth() - 4;
        int dy = down ? v.getHeight() - 4 : 0;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each add a tenth of the way, and the up lands on the end point 20
        // ms after the last move.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - dx * i / 10, y - dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - dx, y - dy, 0));
        settle();
    }

    /**
     * Swipes, as a finger would, from the centre of the target found as by {@link #tap} by half the
     * window's size towards {@code direction} (up, down, left or right): down, ten moves and up in
     * 100 ms, through the window.
     */
    public void swipe(String key, String direction) {
        View root = root();
        int[] at = locate(root, key);
        if (at == null) {
            throw new IllegalArgumentException("nothing to swipe for '" + key + "'");
        }
        // Any word other than the four leaves dx and dy at 0, so the finger lifts where it went
        // down; e.g. right on a root 400 px wide moves 200 px.
        int dx = direction.equals("right") ? root.getWidth() / 2 : direction.equals("left") ? -root.getWidth() / 2 : 0;
        int dy = direction.equals("down") ? root.getHeight() / 2 : direction.equals("up") ? -root.getHeight() / 2 : 0;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // The tenth event is the up itself, at the full offset and 100 ms after the down.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    at[0] + dx * i / 10, at[1] + dy * i / 10, 0));
        }
        settle();
    }

    /**
     * Writes with the pen on the shown handwriting pad: {@code strokes} as "x1,y1-x2,y2;..." in a
     * 16x16 box (the form of stubs/dict/handwrite.txt) laid on the pad's middle square, each a
     * down, ten moves and an up through the window; then waits for the pad to hand the ink on.
     */
    public void write(String strokes) {
        View root = root();
        View pad = pad(root);
        if (pad == null) {
            throw new IllegalArgumentException("no handwriting pad shown");
        }
        int[] loc = new int[2];
        pad.getLocationInWindow(loc);
        // The square is 0.8 of the pad's shorter side, centred in it, and box coordinates are
        // scaled by side / 15, so 0 lands on its left or top edge and 15 on its right or bottom;
        // e.g. a 300 by 200 pad gives side 160, a left edge 70 px in and a top edge 20 px in.
        float side = Math.min(pad.getWidth(), pad.getHeight()) * 0.8f;
        float left = loc[0] + (pad.getWidth() - side) / 2;
        float top = loc[1] + (pad.getHeight() - side) / 2;
        long t = SystemClock.uptimeMillis();
        // Each stroke must read x1,y1-x2,y2; one without its dash or commas throws.
        for (String stroke : strokes.split(";")) {
            String[] ends = stroke.split("-");
            String[] a = ends[0].split(",");
            String[] b = ends[1].split(",");
            float x1 = left + Float.parseFloat(a[0]) * side / 15, y1 = top + Float.parseFloat(a[1]) * side / 15;
            float x2 = left + Float.parseFloat(b[0]) * side / 15, y2 = top + Float.parseFloat(b[1]) * side / 15;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
            for (int i = 1; i <= 10; i++) {
                // Each stroke's down is at t, and its tenth event is the up, 100 ms later at the
                // stroke's end point.
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                        x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
            }
            // The next stroke starts 150 ms after this one, 50 ms after its up, so the pad sees
            // the strokes apart and in order.
            t += 150;
        }
        // 700 ms of looper time pass before settle, so a delay the pad starts after the last
        // stroke can run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        settle();
    }

    private static View pad(View v) {
        // The first shown pad found depth-first is the one written on.
        if (v instanceof HandWriteView && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = pad(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user leaves the top screen with the system's back gesture. */
    public void back() {
        // The screen's own back handling runs, and settle then closes the screen if it finished.
        screen().onBackPressed();
        settle();
    }

    /** The watch's storage is mounted and it is on Wi-Fi, as the framework reports them (set before start). */
    public ImeHost onWifi() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is given as type Wi-Fi, subtype 0 and available, with both its detailed and
        // its plain state connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return this;
    }

    /** The user taps the text field again: the framework shows the keyboard. */
    public void focusField() {
        // Only the window is shown again; the input is not restarted, so the service keeps the
        // same connection and editor info.
        ime.showWindow(true);
        settle();
    }

    /** The user allows what the top screen last asked for in the system's permission dialog. */
    public void allow() {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen()).getLastRequestedPermission();
        // Every requested permission is granted to the app and then reported to the screen; a new
        // int array holds zeros, the value of PackageManager.PERMISSION_GRANTED, so each entry
        // reads as granted.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        screen().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        settle();
    }

    /** The user puts the cursor at char {@code pos} of the service's edit line (with reportingChanges). */
    public void moveCursor(int pos) {
        // The selection is set on the service's extractEditText, the edit line the user sees; 100
        // ms of looper time let what that sets off, including the field's report back, run before
        // settle.
        ime.extractEditText.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    /**
     * A field that reports to the service, posted as the framework's calls arrive, after each
     * change outside a batch edit and at the end of each batch: the extracted text when text or
     * selection changed, then the selection with the composing region when either changed; text
     * the app sets restarts the input.
     */
    private final class ReportingField extends EditText {
        /**
         * True between onBeginBatchEdit and onEndBatchEdit; changes made in between are reported
         * once, when the batch ends.
         */
        private boolean inBatch;
        /**
         * True while a report is posted but has not yet run, so a burst of changes yields a single
         * report.
         */
        private boolean pending;
        /**
         * The state the service was last told, which report compares against; the composing ends
         * start at -1, the value BaseInputConnection gives when there is no composing span, so an
         * empty field with no composing text reports nothing at first.
         */
        private String lastText = "";
        private int lastStart;
        private int lastEnd;
        private int lastComposingStart = -1;
        private int lastComposingEnd = -1;

        ReportingField(Context context) {
            super(context);
        }

        @Override
        public void onBeginBatchEdit() {
            inBatch = true;
        }

        @Override
        public void onEndBatchEdit() {
            inBatch = false;
            changed();
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            changed();
        }

        @Override
        protected void onTextChanged(CharSequence text, int start, int before, int after) {
            super.onTextChanged(text, start, before, after);
            changed();
        }

        /** As on a device, text set by the app restarts the input on the field. */
        @Override
        public void setText(CharSequence text, BufferType type) {
            // The setText run during construction comes before start has created the service,
            // while ime is still null, so only text the app sets later restarts the input.
            super.setText(text, type);
            if (ime != null) {
                // Posted so the restart comes after the current call returns, as a framework call
                // would arrive; it makes a new connection, stores it in connection and passes
                // restarting as true.
                new Handler(Looper.getMainLooper()).post(() -> {
                    EditorInfo info = new EditorInfo();
                    connection = onCreateInputConnection(info);
                    info.packageName = getContext().getPackageName();
                    ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                            ClassParameter.from(InputConnection.class, connection),
                            ClassParameter.from(EditorInfo.class, info),
                            ClassParameter.from(boolean.class, true));
                });
            }
        }

        private void changed() {
            // Nothing is posted inside a batch, while a report is pending, or before the service
            // exists.
            if (inBatch || pending || ime == null) {
                return;
            }
            pending = true;
            new Handler(Looper.getMainLooper()).post(this::report);
        }

        private void report() {
            pending = false;
            Editable t = getText();
            int start = getSelectionStart();
            int end = getSelectionEnd();
            int composingStart = BaseInputConnection.getComposingSpanStart(t);
            int composingEnd = BaseInputConnection.getComposingSpanEnd(t);
            boolean selectionMoved = start != lastStart || end != lastEnd;
            // The extracted text goes out when the text or the selection differs from the last
            // report.
            if (selectionMoved || !lastText.contentEquals(t)) {
                ExtractedText extracted = new ExtractedText();
                if (extractText(new ExtractedTextRequest(), extracted)) {
                    // The token passed is read from the service's mExtractedToken field.
                    ime.onUpdateExtractedText((Integer) ReflectionHelpers.getField(ime, "mExtractedToken"), extracted);
                }
            }
            // The selection goes out when it or the composing region changed, with the last
            // reported selection as the old one; e.g. typing one character with the cursor at 3
            // reports 3,3 becoming 4,4.
            if (selectionMoved || composingStart != lastComposingStart || composingEnd != lastComposingEnd) {
                ime.onUpdateSelection(lastStart, lastEnd, start, end, composingStart, composingEnd);
            }
            // The snapshot is taken after both calls, so the next report compares against what was
            // just sent.
            lastText = t.toString();
            lastStart = start;
            lastEnd = end;
            lastComposingStart = composingStart;
            lastComposingEnd = composingEnd;
        }
    }

    /**
     * Window coordinates of the centre of the target's shown part (a finger taps what it sees: an
     * item half scrolled out of its list is tapped on its visible half), or null.
     */
    static int[] locate(View root, String key) {
        int[] loc = new int[2];
        // Views matched by id name or by text come first; drawn keys are searched only when no
        // view matches.
        View v = find(root, key);
        if (v != null) {
            // The point is the centre of the view's visible part, offset by where the view sits in
            // the window.
            Rect shown = new Rect();
            v.getLocalVisibleRect(shown);
            v.getLocationInWindow(loc);
            return new int[]{loc[0] + shown.centerX(), loc[1] + shown.centerY()};
        }
        // Keys are matched by label across the shown keyboards in tree order, the first match
        // winning; the point is the board's place plus its padding plus the key's centre, e.g. a
        // board at x 0 with left padding 4 and a key at x 40, 60 wide, gives x 74.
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
        // A board is kept only when it is shown and holds a keyboard; its children are searched
        // either way.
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
        // A hidden view hides its whole subtree, so nothing beneath it can match.
        if (!v.isShown()) {
            return null;
        }
        // The id name is checked before the text, and a parent before its children, depth-first.
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                if (key.equals(v.getResources().getResourceEntryName(v.getId()))) {
                    return v;
                }
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        // The text must equal key in full; containing it is not enough.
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
        // The field's whole text, with any composing part included.
        return field.getText().toString();
    }

    public String composing() {
        Editable e = field.getText();
        int s = BaseInputConnection.getComposingSpanStart(e);
        int t = BaseInputConnection.getComposingSpanEnd(e);
        // Empty when there is no composing span; min and max put the two ends in order in case the
        // span's start lies after its end.
        return s < 0 || t < 0 ? "" : e.subSequence(Math.min(s, t), Math.max(s, t)).toString();
    }

    /** The texts shown in the view with the given id name (e.g. the candidate row), in order. */
    public List<String> texts(String idName) {
        List<String> out = new ArrayList<>();
        // The first shown view with that id name is read; without one the list stays empty.
        View v = findId(root(), idName);
        if (v != null) {
            collect(v, out);
        }
        return out;
    }

    /**
     * Works like find but matches id names only; a hidden view and everything below it are
     * skipped.
     */
    static View findId(View v, String idName) {
        if (!v.isShown()) {
            return null;
        }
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
        // Only shown TextViews with text are collected, the view itself first and then its
        // children in order.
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
