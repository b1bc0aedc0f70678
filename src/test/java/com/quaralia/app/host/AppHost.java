/*
 * Drives the app from a text console inside one Robolectric test: main runs this class through
 * JUnit, and run reads one command per input line and acts on the front window. A list of Page
 * records mirrors the activity back stack: open pushes pages, pausing and stopping the one below,
 * and closeFinished pops finishing ones, hands their results to the page that asked and brings the
 * new top back. After each command that changes the app, settle moves the main looper on, opens
 * newly started activities and runs started services until the screen text holds still, and print
 * writes that text. The screen text comes from walking the visible view tree of the top activity
 * and its dialog, and find, tap, type and draw look up views in that same tree.
 */
package com.quaralia.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.cache.CacheStore;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platformserver.PlatformServer;
import platformserver.PushBroker;

/**
 * The start command's host (README "Start"): starts the replacement platform server, lets
 * Robolectric create the app from the manifest, opens the launcher activity and then takes typed
 * commands on standard input: tap TEXT|ID, type ID TEXT, back, screen, shot FILE.png, crash TEXT,
 * quit. Activities the app starts are opened on top, finished ones are closed, and with the system
 * property apphost.keep=true the app's stored settings (CacheStore) are kept from one run to the
 * next in STORAGE, as a device would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    public static void main(String[] args) {
        // Set before the run so the Robolectric runner created by JUnitCore already sees it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppHost.class);
        // Each failure's stack trace goes to standard error, apart from the screen output on
        // standard output.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit ends the process and also runs the shutdown hook that run registers when
        // apphost.keep is set.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An open activity and whether it is in front. */
    private static class Page {
        /**
         * Each activity is driven only through its controller, which owns its lifecycle calls.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Starts true because setup() takes a new activity to resumed; open sets it false on the
         * page it covers, and closeFinished restarts and resumes that page once it is on top
         * again.
         */
        boolean resumed = true;
        /** The page that started this one for a result, and its request code. */
        Activity caller;
        /**
         * -1 with a null caller means no result is owed; closeFinished delivers a result only when
         * caller is set.
         */
        int requestCode = -1;

        Page(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    /**
     * Relative to the working directory; holds one JSON object whose values are all strings.
     */
    private static final File STORAGE = new File("target/apphost-storage.json");

    /**
     * The last element is the top activity; top() reads it and returns null when the list is
     * empty.
     */
    private final List<Page> stack = new ArrayList<>();
    /**
     * One controller per service class, so a service started a second time is not created again.
     */
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * How many toasts have been printed so far, compared with ShadowToast.shownToastCount so each
     * new toast is printed once; if several appear between two prints, only the latest one's text
     * is shown.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        PushBroker broker = PushBroker.start();
        // Port 0 lets the system pick a free port, so the address differs from one run to the
        // next.
        PlatformServer server = PlatformServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The preferences file read here is the one save writes out to STORAGE.
        SharedPreferences storage = app.getSharedPreferences("cache_store", Context.MODE_PRIVATE);
        boolean keep = Boolean.getBoolean("apphost.keep");
        if (keep && STORAGE.isFile()) {
            SharedPreferences.Editor editor = storage.edit();
            // Every value is put back as a string, since save wrote String.valueOf of each: a
            // stored boolean true comes back as the string "true".
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(new String(Files.readAllBytes(STORAGE.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                editor.putString(e.getKey(), e.getValue().getAsString());
            }
            // commit writes synchronously, so the restore is done before the server addresses
            // below are stored over it.
            editor.commit();
        }
        // Written after the restore so a kept setting never points at the previous run's server
        // and port.
        CacheStore.put("key_PlatformURL", server.baseUrl());
        CacheStore.put("key_VoiceWebhookURL", "http://127.0.0.1:" + server.port());
        // kept also when the app ends the process (its crash handler does)
        if (keep) {
            // The hook saves the preferences as they stand when the JVM ends, on quit, end of
            // input, System.exit or the app's own exit.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> save(storage)));
        }
        System.out.println("platform server at " + server.baseUrl() + ", app " + app.getClass().getName());
        // The launcher activity named in the manifest; open resolves it to its class.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // At most two parts, the command word and the rest as typed: "type name hello world"
            // gives "type" and "name hello world", which the type case splits again into id "name"
            // and text "hello world".
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            // Commands that change the app break out to settle and print below; screen, shot,
            // crash, blank and unknown lines continue, and screen settles on its own.
            switch (words[0]) {
                // A blank line trims to "", which split turns into the single word "".
                case "":
                    continue;
                case "quit":
                    server.stop();
                    broker.stop();
                    return;
                case "screen":
                    settle();
                    print();
                    continue;
                case "tap":
                    tap(arg);
                    break;
                case "type":
                    String[] idText = arg.split("\\s+", 2);
                    type(idText[0], idText.length > 1 ? idText[1] : "");
                    break;
                case "back":
                    back();
                    break;
                case "draw":
                    String[] idCells = arg.split("\\s+", 2);
                    draw(idCells[0], idCells.length > 1 ? idCells[1] : "");
                    break;
                case "shot":
                    shot(arg);
                    // Draws the current state without letting the app run first.
                    continue;
                case "crash":
                    // an uncaught exception on a thread of the app, as the system hands it on (in
                    // the top thread group: exec:java's own group keeps them to itself)
                    System.out.println("(uncaught exception: " + arg + ")");
                    // Climbs to the root thread group, whose parent is null.
                    ThreadGroup group = Thread.currentThread().getThreadGroup();
                    while (group.getParent() != null) {
                        group = group.getParent();
                    }
                    Thread thread = new Thread(group, () -> {
                        throw new IllegalStateException(arg);
                    });
                    thread.start();
                    // join waits until the thread has died and its exception has been handed on,
                    // before the next line is read.
                    thread.join();
                    continue;
                default:
                    System.out.println("(unknown command \"" + line.trim() + "\"; commands: tap TEXT|ID, type ID TEXT, draw ID CELLS, back, screen, shot FILE.png, crash TEXT, quit)");
                    continue;
            }
            settle();
            print();
        }
        // Reached at end of input; stops the same two servers as quit.
        server.stop();
        broker.stop();
    }

    private static void save(SharedPreferences storage) {
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, ?> e : storage.getAll().entrySet()) {
            // String.valueOf turns every type of preference into a string, which the restore in
            // run reads back with getAsString.
            kept.addProperty(e.getKey(), String.valueOf(e.getValue()));
        }
        try {
            Files.write(STORAGE.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The error is only printed, so a failed write in the shutdown hook does not throw.
            System.out.println("(app settings not kept: " + e + ")");
        }
    }

    // ---- activities

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent) {
        // Instead of opening the system's permission screen, the request is answered at once on
        // the activity that made it; with no activity open the intent goes on to resolution below.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && top() != null) {
            grant(top());
            return;
        }
        // An implicit intent is resolved through the package manager; if nothing resolves,
        // component stays null, getClassName then throws, and the catch below reports the intent
        // as leaving the app, as it does for a class not on the classpath.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("(leaves the app: " + intent + ")");
            return;
        }
        // With CLEAR_TASK every open page is finished and closeFinished removes them all, so the
        // new page opens on an empty stack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Page page : stack) {
                page.controller.get().finish();
            }
            closeFinished();
        }
        // The top's last startActivityForResult record is matched with filterEquals against this
        // intent; only a match with a non-negative request code makes the top the caller owed a
        // result.
        ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
        Activity caller = forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(intent) ? top() : null;
        // The page below is paused, the new page is built and set up to resumed, and only then is
        // the page below stopped, in the order Android uses.
        if (!stack.isEmpty() && stack.get(stack.size() - 1).resumed) {
            Page below = stack.get(stack.size() - 1);
            below.controller.pause();
            below.resumed = false;
            stack.add(new Page(Robolectric.buildActivity(cls, intent).setup()));
            below.controller.stop();
        } else {
            // A covered top, or no page at all, needs no pause or stop.
            stack.add(new Page(Robolectric.buildActivity(cls, intent).setup()));
        }
        if (caller != null) {
            stack.get(stack.size() - 1).caller = caller;
            stack.get(stack.size() - 1).requestCode = forResult.requestCode;
        }
    }

    /** Answers a permission request as a user who allows it. */
    private static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // requested permission is reported as granted.
        int[] results = new int[request.requestedPermissions.length];
        // Granting on the application's shadow makes later permission checks pass as well.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        System.out.println("(permissions allowed: " + String.join(", ", request.requestedPermissions) + ")");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Hands a finished page's result to the page that asked for it, as Android does. */
    private static void deliverResult(Activity caller, int requestCode, int resultCode, Intent data) {
        try {
            // onActivityResult is protected, so it is reached by reflection; invoke still
            // dispatches to the caller's own override.
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(caller, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes finished activities and brings the one now on top back to the front. */
    private boolean closeFinished() {
        List<Page> closed = new ArrayList<>();
        // Walks from the top down, so removing at index i leaves the indices still to visit
        // unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Page page = stack.get(i);
            if (page.controller.get().isFinishing()) {
                // Covered pages were already paused and stopped by open, so only a resumed one
                // needs pausing.
                if (page.resumed) {
                    page.controller.pause();
                }
                stack.remove(i);
                closed.add(page);
            }
        }
        // As on Android, the page below starts before the finished one stops.
        Page top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.resumed) {
            top.controller.restart();
        }
        for (Page page : closed) {
            // A covered page was already stopped in open, so stop is called only on one that was
            // resumed; every closed page is then destroyed.
            if (page.resumed) {
                page.controller.stop();
            }
            page.controller.destroy();
            // The result is delivered after the page below has restarted but before it resumes, so
            // the caller's onActivityResult runs before its onResume, as on Android.
            if (page.caller != null && !page.caller.isFinishing()) {
                ShadowActivity finished = shadowOf(page.controller.get());
                deliverResult(page.caller, page.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
        }
        if (top != null && !top.resumed) {
            top.controller.resume();
            top.resumed = true;
        }
        // settle counts a closed page as a change to the screen.
        return !closed.isEmpty();
    }

    /**
     * Lets the app run: the main looper's tasks (with its clock moved on 100 ms a step), network
     * replies, started and finished activities, until the screen stays the same for 1.5 s (30 s at
     * most).
     */
    private void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long changedAt = start;
        String last = null;
        // The loop ends once 1.5 s pass with no change, or 30 s after the start even if the screen
        // keeps changing: a change at 2 s keeps it going to about 3.5 s.
        while (System.currentTimeMillis() - changedAt < 1500 && System.currentTimeMillis() - start < 30000) {
            // Moves the looper's clock 100 ms and runs the tasks due by then; the sleep below
            // gives threads that run in real time, such as network calls, time to answer.
            looper.idleFor(Duration.ofMillis(100));
            boolean changed = closeFinished();
            // Each activity start is drained from the application's queue and opened as a page.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                open(next);
                changed = true;
            }
            startServices();
            Thread.sleep(30);
            // The whole screen text is compared as one string, so any changed text, row count or
            // switch state counts as a change.
            String now = screenText();
            if (changed || !now.equals(last)) {
                changedAt = System.currentTimeMillis();
            }
            last = now;
        }
    }

    /** Runs the services the app started, as Android would; a service started again gets the new command. */
    private void startServices() {
        // Drains the application's queue of started services; the ClassNotFoundException catch
        // covers a component whose class is not on the classpath.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, next).create();
                    services.put(type, service);
                }
                // Every start, first or repeated, is handed the new intent and gets onStartCommand
                // with flags and start id 0.
                service.withIntent(next).startCommand(0, 0);
            } catch (ClassNotFoundException e) {
                System.out.println("(no service " + next.getComponent().getClassName() + ")");
            }
        }
    }

    // ---- what is on screen

    /** The latest dialog while it shows over the top activity. */
    private Dialog dialog() {
        // Only the latest dialog is looked at; earlier ones still showing are not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        // Unwraps ContextWrapper layers until an Activity or a plain context is reached, so a
        // themed wrapper around an activity counts as that activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A dialog whose context is not an activity is shown over whatever is on top; one
        // belonging to a covered activity is left out.
        return !(context instanceof Activity) || context == top() ? dialog : null;
    }

    /** The dialog's window when one shows, else the top activity's. */
    private View frontRoot() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private String screenText() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        if (activity == null) {
            // settle compares this text too, so a closed app still gives a stable screen.
            return "(no activity: the app has closed)\n";
        }
        out.append("== ").append(activity.getClass().getName()).append("  title \"").append(title(activity)).append("\"\n");
        dump(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("== dialog\n");
            dump(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private void print() {
        // A toast is printed before the screen, and only when one newer than the last printed has
        // been shown.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
        System.out.print(screenText());
        System.out.flush();
    }

    /** The text of the first nav bar title shown (the activity's or a tab page's), else the label. */
    private static String title(Activity activity) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            // id() names start with " #", so the comparison includes that prefix; an empty title
            // falls through to the next match or to the label.
            if (id(view).equals(" #frm_nb_title") && ((TextView) view).getText().length() > 0) {
                return String.valueOf(((TextView) view).getText());
            }
        }
        return String.valueOf(activity.getTitle());
    }

    private static boolean visible(View view) {
        // isShown checks the view and all its ancestors are visible, and getGlobalVisibleRect is
        // false when no part of the view is on screen, so such views are left out of the dump and
        // of find.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static String id(View view) {
        // Views without an id, or with a negative one, get no name.
        if (view.getId() == View.NO_ID || view.getId() < 0) {
            return "";
        }
        try {
            // The leading space lets callers append the name straight after a word, as in "  edit
            // #name".
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static void dump(View view, StringBuilder out) {
        if (!visible(view)) {
            return;
        }
        // A list is printed as numbered rows of flattened texts, not as a view tree: a row with
        // texts "Inbox" and "3" prints as "    1. Inbox | 3 |"; its children are not visited
        // further.
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            out.append("  list").append(id(view)).append(": ").append(list.getChildCount()).append(" rows shown\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                out.append("    ").append(i + 1).append(".").append(row).append('\n');
            }
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.append("  edit").append(id(view)).append(" \"").append(edit.getText()).append('"');
            if (edit.getHint() != null) {
                out.append(" (hint \"").append(edit.getHint()).append("\")");
            }
            out.append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // A TextView counts as a button when it is a Button or clickable, and such buttons are
            // printed even with empty text.
            boolean button = view instanceof Button || view.isClickable();
            if (text.length() > 0 || button) {
                out.append(button ? "  button" : "  text").append(id(view)).append(" \"").append(text).append('"');
                if (view instanceof CompoundButton) {
                    out.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
                } else if (!button && clickableParent(view) != null) {
                    out.append(" (tappable)");
                }
                out.append('\n');
            }
        } else if (!(view instanceof ViewGroup) && (view.isClickable() || view instanceof ImageView) && !id(view).isEmpty()) {
            out.append(view.isClickable() ? "  button" : "  image").append(id(view)).append('\n');
        } else if (view instanceof ViewGroup && view.isClickable() && !id(view).isEmpty()) {
            out.append("  button").append(id(view)).append('\n');
        }
        // Children are visited after the view's own line, so a parent is always printed before its
        // contents.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void texts(View view, StringBuilder out) {
        // Checks only the visibility flag, unlike visible(), so rows partly scrolled out still
        // show their texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(((TextView) view).getText()).append(" |");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---- commands

    /** The first visible view whose id name is key, else whose text is key, else whose text holds it. */
    private static View find(View root, String key) {
        // Three passes, in order: exact id name, exact trimmed text, then text containing key.
        // With "Send later" before "Send" in the tree, key "Send" finds "Send" in the second pass;
        // the first match in tree order wins within a pass.
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (id(view).equals(" #" + key)) {
                return view;
            }
        }
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(key)) {
                return view;
            }
        }
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().toString().contains(key)) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, List<View> into) {
        // Invisible views and their whole subtrees are skipped, so find never picks a hidden view.
        if (!visible(view)) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static View clickableParent(View view) {
        // The walk stops at the top of the view tree, whose parent is not a View.
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (((View) p).isClickable()) {
                return (View) p;
            }
        }
        return null;
    }

    private void tap(String key) {
        View root = frontRoot();
        View view = root == null ? null : find(root, key);
        if (view == null) {
            System.out.println("(nothing shown matches \"" + key + "\")");
            return;
        }
        // A row of a list view takes the tap as an item click.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView && !row.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            if (row.isClickable()) {
                row.performClick();
                return;
            }
        }
        // When nothing up to the root takes the tap, the click goes to the found view itself.
        view.performClick();
    }

    private void type(String key, String text) {
        View root = frontRoot();
        View view = root == null ? null : find(root, key);
        if (!(view instanceof EditText)) {
            System.out.println("(no text field \"" + key + "\")");
            return;
        }
        // Focus moves first, so focus listeners run before the text watchers; setText replaces the
        // whole content instead of appending.
        view.requestFocus();
        ((EditText) view).setText(text);
    }

    /**
     * A finger stroke over a 3 x 3 grid view (a gesture pattern): cells are digits 0 to 8, row by
     * row, e.g. "0125".
     */
    private void draw(String key, String cells) {
        View root = frontRoot();
        View view = root == null ? null : find(root, key);
        if (view == null || cells.isEmpty()) {
            System.out.println("(nothing to draw on \"" + key + "\")");
            return;
        }
        // Each cell's touch point is its centre: on a 300 x 300 view, w and h are 100 and cell 5
        // is column 2, row 1, touched at (250, 150).
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one more time than there are cells: "0125" gives DOWN at 0, MOVE to 1, 2
        // and 5, then UP again at 5, since the index is clamped to the last cell.
        for (int i = 0; i <= cells.length(); i++) {
            int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
            // Every event carries the same down and event time t.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0));
        }
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // A showing dialog takes the back press instead of the activity.
            dialog.onBackPressed();
        } else if (top() != null) {
            // A full key press is sent as a down then an up event, both to the top activity's
            // window.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Draws the top activity, and a showing dialog over it, into a PNG file. */
    private void shot(String file) throws Exception {
        Activity activity = top();
        if (activity == null || file.isEmpty()) {
            System.out.println("(nothing to draw)");
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap has the top activity's decor size, so it holds the whole window in pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Darkens the whole activity behind the dialog with semi-transparent black.
            canvas.drawColor(0x66000000);
            // Centres the dialog window: with a 360 x 640 decor and a 300 x 200 dialog, drawing
            // starts at (30, 220).
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
