/*
 * Runs the app interactively on Robolectric. main starts a local backend, passes its URL and the
 * activity to launch through system properties, and runs the run test through JUnit so the
 * Robolectric runner sets the app up. run launches the first activity, then reads one action per
 * line from standard input and performs it as touches, keys, text or clock moves, calling settle
 * and print after each. settle drives the main looper and keeps the stack of activity controllers
 * and the parallel stack of request codes in step with what the app started or finished. frame
 * draws dirty windows so scrolls advance, and print writes the foreground activity's fragments,
 * dialog, popup, latest toast and views.
 */
package com.fentalor.stock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The device's part of the start command (README): starts the backend stand-in, launches an
 * activity of the manifest under Robolectric and plays the user's actions read from standard input.
 * It creates no app class itself and calls no app method; the app runs through its own code.
 * Not a test: its name keeps surefire from running it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppDriver {
    /**
     * The name of the system property that carries the launch target from main into the test
     * instance, which JUnit creates on its own.
     */
    private static final String LAUNCH = "driver.launch";

    public static void main(String[] args) throws Exception {
        // Without an argument the launcher activity opens; the name may be a link, a full class
        // name or a name relative to the app package, as target resolves it.
        System.setProperty(LAUNCH, args.length > 0 ? args[0] : "com.fentalor.stock.enter.LauncherActivity");
        String url = backend.BackendServer.start(0).url();
        // The app reads its server address from this property, so it must be set before JUnit
        // starts the app.
        System.setProperty(com.yx.basic.common.AppConnEnvMgr.SERVER_PROPERTY, url);
        System.out.println("backend stand-in at " + url);
        // Running the class through JUnitCore lets RobolectricTestRunner apply the annotations
        // above. Native graphics give real pixels for drawing and shots, and a paused looper runs
        // tasks only when this driver idles it. The screen is 360x640 dp at xhdpi, which is
        // 720x1280 pixels.
        Result result = JUnitCore.runClasses(AppDriver.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The process exits 0 only when run finished without a failure; a quit and the end of
        // input both count as success.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The started activities, the foreground one on top, each with the request code it was started for. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Pushed and popped together with stack, so the top request code always belongs to the top
     * activity; -1 marks an activity not started for a result.
     */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** What the screen's frames are drawn into. */
    private Bitmap screen;
    /** The toasts shown up to the last print. */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        DeviceMedia.holdPictures("IMG_0003.png", "IMG_0002.png", "IMG_0001.png");
        TestSupport.installSigned();
        // The first activity is launched without a request code, so nothing receives a result when
        // it finishes.
        launch(target(System.getProperty(LAUNCH)), -1);
        // Settles before the first print so that starts and finishes made during the launch are
        // already applied.
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Splits into at most three parts: the action, its first word, and the rest of the
            // line kept whole, so type can take text with spaces.
            String[] parts = line.split("\\s+", 3);
            try {
                switch (parts[0]) {
                    case "quit":
                        return;
                    case "tap":
                        // The key is everything after "tap ", so a text with spaces, such as "tap
                        // Save photo", is found whole; press cuts its first six characters the
                        // same way.
                        touch(require(line.substring(4).trim()), false);
                        break;
                    case "press":
                        touch(require(line.substring(6).trim()), true);
                        break;
                    case "swipe":
                        // Here the key is a single word, since the last part is the pixel count; a
                        // positive count moves the finger up.
                        swipe(require(parts[1]), 0, Integer.parseInt(parts[2]));
                        break;
                    case "swipex":
                        swipe(require(parts[1]), Integer.parseInt(parts[2]), 0);
                        break;
                    case "type":
                        type(parts[1], parts.length > 2 ? parts[2] : "");
                        break;
                    case "back":
                        back();
                        break;
                    case "wait":
                        // the app's clock and the real one both move, so answers from the network arrive
                        for (long waited = 0; waited < Long.parseLong(parts[1]); waited += 20) {
                            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                            frame();
                            Thread.sleep(20);
                        }
                        break;
                    case "shot":
                        shot(parts[1]);
                        break;
                    case "open":
                        String[] words = line.split("\\s+");
                        Intent intent = target(words[1]);
                        // name=value pairs after the target are string extras
                        for (int i = 2; i < words.length; i++) {
                            String[] pair = words[i].split("=", 2);
                            intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                        }
                        launch(intent, -1);
                        break;
                    case "biometric":
                        biometric(parts[1]);
                        break;
                    case "home":
                        // the user leaves the app for <ms> of the device's clock, then comes back to it
                        stack.peek().pause().stop();
                        // The clock moves while the activity is stopped, so whatever the app
                        // checks on restart sees the elapsed time.
                        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(Long.parseLong(parts[1])));
                        stack.peek().restart().resume();
                        break;
                    default:
                        System.out.println("unknown action: " + parts[0]
                                + " (tap <id|text>[#n], press <id|text>[#n], swipe <id|text>[#n] <px>, swipex <id|text>[#n] <px>, type <id> <text>, back, wait <ms>, shot <file.png>,"
                                + " open <link|activity> [name=value ...],"
                                + " home <ms>, biometric enrol|ok|fail|cancel, quit)");
                        // An unknown action skips settle and print, since nothing changed.
                        continue;
                }
            } catch (Exception e) {
                // A failing action, such as a missing view or a missing argument, is reported and
                // the loop goes on; settle and print still run.
                System.out.println("action failed: " + e);
            }
            settle();
            print();
        }
    }

    /** A link opened from outside the app, sent to the activity whose filter takes it. */
    /** The intent of a link, or of an activity named by its class (the package may be left off). */
    private static Intent target(String name) {
        // Anything containing "://" is treated as a link and resolved by the package manager.
        if (name.contains("://")) {
            return link(name);
        }
        if (!name.startsWith("com.")) {
            // A name that already starts with "com." is kept as it is; otherwise
            // "enter.LauncherActivity" becomes the app package plus that name.
            name = "com.fentalor.stock." + name;
        }
        return new Intent(Intent.ACTION_MAIN).setClassName("com.fentalor.stock", name);
    }

    private static Intent link(String uri) {
        // setPackage limits the lookup to the app's own activities, and the chosen activity's
        // class is set on the intent so launch can load it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.fentalor.stock");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            throw new IllegalArgumentException("no activity takes " + uri);
        }
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /**
     * Starts an activity the way a device would for its launch mode, keeping stack and
     * requestCodes the same height.
     */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        // The class is loaded from the intent's component, so every intent reaching here must name
        // one; target, link and settle's explicit starts all do.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // Only singleTask activities are looked for on the stack; any other launch mode always
        // adds a new instance on top.
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // a running singleTask activity comes to the front and gets the intent
            for (ActivityController<? extends Activity> running : stack) {
                if (running.get().getClass() == cls && !running.get().isFinishing()) {
                    if (stack.peek() == running) {
                        running.pause().newIntent(intent).resume();
                        return;
                    }
                    // Activities above the reused one are destroyed and their request codes
                    // dropped with them, keeping both stacks the same height; none of them sends a
                    // result.
                    while (stack.peek() != running) {
                        stack.pop().pause().stop().destroy();
                        requestCodes.pop();
                    }
                    // The reused activity was stopped when another covered it, so it is restarted
                    // before it resumes.
                    running.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The covered activity is paused and stopped, as on a device, and is restarted when it
            // returns to the top.
            stack.peek().pause().stop();
        }
        // setup takes the new activity through create, start, post-create, resume and visible.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.push(requestCode);
    }

    /** Runs what is due, starts the activities the app asked for and closes the finished ones. */
    private void settle() throws Exception {
        // Runs at most 20 rounds, so an app that keeps starting or finishing activities cannot
        // hold the driver forever; after the last round it returns with whatever state remains.
        for (int round = 0; round < 20; round++) {
            // With the looper paused, idle runs only the tasks that are due now, not later ones.
            shadowOf(Looper.getMainLooper()).idle();
            frame();
            // the starts asked for since the last round, oldest first, as a device opens them (Robolectric
            // hands out the newest first); a start for a result is also queued as a plain one
            List<Intent> starts = new ArrayList<>();
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                starts.add(0, started);
            }
            // Keyed by object identity, so a start from the plain queue finds its request code
            // only when it is the very same intent object.
            Map<Intent, Integer> forResults = new IdentityHashMap<>();
            // Only the top activity's for-result starts are read; their request codes decide
            // whether a result comes back later.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult forResult;
                    !stack.isEmpty() && (forResult = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null; ) {
                forResults.put(forResult.intent, forResult.requestCode);
            }
            for (Intent next : starts) {
                // A start not made for a result keeps -1 and gets no result when it finishes.
                int requestCode = forResults.getOrDefault(next, -1);
                // Only explicit intents become activities here; an implicit one is handled only
                // when it is a for-result pick of an image, and any other is dropped.
                if (next.getComponent() != null) {
                    launch(next, requestCode);
                } else if (requestCode >= 0 && Intent.ACTION_PICK.equals(next.getAction())
                        && next.getType() != null && next.getType().startsWith("image/")) {
                    // the device's gallery hands back a picture of its media store
                    shadowOf(stack.peek().get()).receiveResult(next, Activity.RESULT_OK,
                            new Intent().setData(DeviceMedia.newestPicture()));
                }
            }
            // New activities may queue work and starts of their own, so another round runs before
            // finished activities are looked at.
            if (!starts.isEmpty()) {
                continue;
            }
            // Only the top activity is checked in each round; a finished one lower down waits
            // until it reaches the top.
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                int code = requestCodes.pop();
                Activity finished = done.get();
                done.pause().stop().destroy();
                if (stack.isEmpty()) {
                    // With no activity left the app has closed, which print reports.
                    return;
                }
                if (code >= 0) {
                    // The result goes to the activity now on top, with the finished activity's
                    // original intent and the result code and data it set.
                    shadowOf(stack.peek().get()).receiveResult(finished.getIntent(),
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                // Resuming the new top may start or finish more activities, so the loop runs
                // again.
                stack.peek().restart().resume();
                continue;
            }
            return;
        }
    }

    /**
     * The screen draws a frame of each shown window that asked for one, as a device does; scrolls and
     * page changes move on in their drawing.
     */
    private void frame() {
        if (stack.isEmpty()) {
            return;
        }
        List<View> windows = new ArrayList<>();
        windows.add(stack.peek().get().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = popup();
        if (popup != null) {
            windows.add(popup.getContentView().getRootView());
        }
        for (View window : windows) {
            // Only dirty windows that have a size are drawn; drawing is what moves scrolls and
            // page changes on.
            if (window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
                // The bitmap is replaced only when a window is larger than it, so a smaller window
                // draws into the top-left part of the one kept.
                if (screen == null || screen.getWidth() < window.getWidth() || screen.getHeight() < window.getHeight()) {
                    screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(screen));
            }
        }
    }

    /**
     * A showing dialog wins over a popup, and a popup over the activity, so require and shot work
     * on the topmost window.
     */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        PopupWindow popup = popup();
        if (popup != null) {
            return popup.getContentView();
        }
        return stack.peek().get().getWindow().getDecorView();
    }

    /** The visible views with the id name or text, in printed order. */
    private void find(View view, String key, List<View> found) {
        // A hidden view hides its whole subtree, the same rule printViews uses, so the n-th match
        // counts views in the order print lists them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view matches by its id's resource entry name or by text equal to the key; idName gives
        // null for ids without an entry, and key.equals(null) is false.
        if ((view.getId() != View.NO_ID && key.equals(idName(view)))
                || (view instanceof TextView && key.contentEquals(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), key, found);
            }
        }
    }

    /** The view named by id name or text, or by "key#n" the n-th of them in printed order. */
    private View require(String key) {
        List<View> found = new ArrayList<>();
        find(root(), key, found);
        int n = 1;
        int hash = key.lastIndexOf('#');
        // The split is tried only when the whole key finds nothing, so a text that itself ends in
        // "#2" is still found directly; otherwise "Save#2" means the second view named Save.
        if (found.isEmpty() && hash > 0 && key.substring(hash + 1).matches("\\d+")) {
            n = Integer.parseInt(key.substring(hash + 1));
            find(root(), key.substring(0, hash), found);
        }
        // "#0", or a count above the number of matches, fails.
        if (found.size() < n || n < 1) {
            throw new IllegalArgumentException("no visible view " + key);
        }
        return found.get(n - 1);
    }

    /**
     * A finger on the view's centre: down and up, or held for a long press, sent to its window. A view
     * off the screen is first brought on by its scrolling parents.
     */
    private void touch(View view, boolean hold) {
        // With immediate set to true, parents scroll at once instead of animating, and idling lets
        // the new positions apply before the rectangle is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        // The global visible rectangle is in the window's coordinates, which is what the root's
        // dispatchTouchEvent takes; when no part is visible the view cannot be touched.
        if (!view.getGlobalVisibleRect(shown)) {
            throw new IllegalArgumentException("the view is off the screen (on a page not shown, or still moving)");
        }
        // the shown part's centre, in the coordinates of the view's window
        View root = view.getRootView();
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        // A long press holds the finger 100 ms past the system long-press timeout; a tap holds it
        // 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(hold ? ViewConfiguration.getLongPressTimeout() + 100 : 50,
                TimeUnit.MILLISECONDS);
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        // a list answers a tap once the row's pressed look has shown
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
    }

    /**
     * A finger drawn up (left) over the view by that many pixels (down or right, when negative), as a
     * user scrolls.
     */
    private void swipe(View view, int left, int up) {
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            throw new IllegalArgumentException("the view is off the screen");
        }
        View root = view.getRootView();
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long down = SystemClock.uptimeMillis();
        // Step 0 is the down at the centre, and steps 1 to 10 each move a tenth of the distance,
        // 16 ms apart; with up = 300 the finger rises 30 px a step and ends 300 px above the
        // start.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - left * step / 10f, y - up * step / 10f, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        // The finger lifts at the full offset, where the last move left it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - left, y - up, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    private void type(String key, String text) {
        View view = require(key);
        // a tap on a field reaches the input inside it, as a finger would
        if (!(view instanceof EditText) && view instanceof ViewGroup) {
            view = firstInput((ViewGroup) view);
        }
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException(key + " takes no text");
        }
        // Focus comes first, as a tap would give it, so focus listeners run before the text
        // changes.
        view.requestFocus();
        ((EditText) view).setText(text);
    }

    private static View firstInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Child groups are searched before later siblings, so the first input in layout order
            // wins.
            View input = child instanceof ViewGroup ? firstInput((ViewGroup) child) : child;
            if (input instanceof EditText && input.getVisibility() == View.VISIBLE) {
                return input;
            }
        }
        return null;
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
        PopupWindow popup = popup();
        // A popup that is not focusable leaves keys to what lies beneath it, so back then goes to
        // the dialog or the activity.
        if (popup != null && popup.isFocusable()) {
            // a focusable popup holds the keys, and back closes it
            popup.getContentView().getRootView().dispatchKeyEvent(down);
            popup.getContentView().getRootView().dispatchKeyEvent(up);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            Activity activity = stack.peek().get();
            // The pair acts as one press and release of the back key.
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(up);
        }
    }

    private void shot(String file) throws Exception {
        View root = root();
        // The shot is drawn fresh from the topmost window at its laid-out size, not taken from the
        // frame bitmap; a window of size 0 makes createBitmap throw, and the action loop reports
        // it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file);
        // Missing parent folders are created, so a path such as shots/a.png works.
        if (out.getAbsoluteFile().getParentFile() != null) {
            out.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    private String idName(View view) {
        try {
            // Ids created at run time have no resource entry and make getResourceEntryName throw;
            // null marks them as unnamed.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== no activity (the app has closed)");
            return;
        }
        Activity activity = stack.peek().get();
        System.out.println("== activity " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            printFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "  ");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getName());
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
        PopupWindow popup = popup();
        if (popup != null) {
            System.out.println("== popup " + popup.getClass().getName());
            printViews(popup.getContentView(), "  ");
        }
        // Only a toast shown since the last print is reported, and only the latest one: if the
        // count goes from 1 to 4, just the fourth toast's text prints and toastsSeen becomes 4.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        System.out.println("== views");
        printViews(activity.getWindow().getDecorView(), "  ");
        System.out.flush();
    }

    /** The popup window shown over the activity, or null. */
    private static PopupWindow popup() {
        // Only the most recently shown popup is checked, so an earlier one still showing is not
        // seen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        // a device takes a closed activity's windows away with it, its popups too
        android.content.Context context = popup.getContentView().getContext();
        // The popup's context may be wrapped, for instance by a theme wrapper, so base contexts
        // are followed until an activity or a context that is not a wrapper is reached.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isFinishing() ? null : popup;
    }

    private void printFragments(List<Fragment> fragments, String indent) {
        for (Fragment fragment : fragments) {
            // Hidden fragments and their children are left out, and each level of children is
            // indented two more spaces.
            if (fragment.isVisible()) {
                System.out.println("fragment " + indent + fragment.getClass().getName());
                printFragments(fragment.getChildFragmentManager().getFragments(), indent + "  ");
            }
        }
    }

    private void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID ? idName(view) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // A view with neither an id name nor text prints nothing, but its children are still
        // visited at the same indent, so the list is flat.
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println(indent + (id != null ? id : "-") + " " + view.getClass().getSimpleName()
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * The device's biometrics: enrol a strong one, or answer the prompt on screen (success, a finger
     * not recognised, or cancel).
     */
    private static void biometric(String what) {
        switch (what) {
            case "enrol":
                ShadowBiometricManager manager = Shadow.extract(RuntimeEnvironment.getApplication()
                        .getSystemService(android.hardware.biometrics.BiometricManager.class));
                // enrol makes the shadow BiometricManager report that a strong biometric can
                // authenticate.
                manager.setCanAuthenticate(true);
                manager.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
                break;
            case "ok":
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                break;
            case "fail":
                ShadowBiometricPrompt.failCurrentSessionOnce();
                break;
            // Any word other than enrol, ok or fail, including cancel, cancels the prompt.
            default:
                ShadowBiometricPrompt.cancelCurrentSession();
        }
    }
}
