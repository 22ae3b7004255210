package com.zalrenix.launcherwin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.component.contextmenu.ContextMenuItem;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.window.Window;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of the tests: external storage, starting the launcher, touches and the
 * overlays the launcher adds to the window manager.
 */
public final class Host {
    /** One external storage folder for each test JVM, emptied before each test. */
    public static final File STORAGE = new File("target/host/" + ProcessHandle.current().pid() + "/sdcard").getAbsoluteFile();

    /** Empties the external storage folder and points the host at it. */
    public static File storage() {
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // Background loaders run at once; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return STORAGE;
    }

    /** The user's Desktop folder, made before the launcher starts. */
    public static File desktopFolder() {
        File folder = new File(STORAGE, "Windroid/Users/User/Desktop");
        folder.mkdirs();
        return folder;
    }

    /** The host's handle on the last started launcher (pause, resume, configuration changes). */
    public static ActivityController<DesktopActivity> controller;

    public static DesktopActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Starts DesktopActivity and lets its delayed start and intent handling run. */
    public static DesktopActivity start(Intent intent) {
        if (!android.os.Environment.getExternalStorageDirectory().equals(STORAGE))
            storage();
        controller = Robolectric.buildActivity(DesktopActivity.class, intent).setup();
        idle(1000);
        return controller.get();
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One tap, far enough in time from the last one (the launcher times taps by the wall clock). */
    public static void tap(View view) {
        pause();
        click(view);
    }

    public static void doubleTap(View view) {
        pause();
        click(view);
        click(view);
        idle(50);
    }

    private static void click(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle(10);
    }

    /** Waits out the double-tap timeout on the wall clock. */
    public static void pause() {
        try {
            Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void longPress(View view) {
        longPress(view, 5, 5);
    }

    public static void longPress(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        idle(1000);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(10);
    }

    /** Views the launcher added to the window manager (menus and overlays), newest last. */
    public static List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(DesktopActivity.windowManager);
        return wm.getViews();
    }

    /** Clicks the open context menu item whose text starts with the given text. */
    public static void menu(String text) {
        List<View> views = overlays();
        for (int i = views.size() - 1; i >= 0; i--) {
            ContextMenuItem item = find(views.get(i), ContextMenuItem.class, text);
            if (item != null) {
                item.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** The first view of the type under root whose text, or label for icons, starts with text. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text(root).startsWith(text)))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        if (view instanceof Icon)
            return ((Icon) view).getLabel();
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        TextView label = find(view, TextView.class, null);
        return label == null ? "" : label.getText().toString();
    }

    /** An icon's cell in its layout. */
    public static Point position(Icon icon) {
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) icon.getLayoutParams();
        return new Point(p.x, p.y);
    }

    /** Installs another app with a launcher activity, com.example.app.Main. */
    public static ComponentName installApp() {
        ComponentName app = new ComponentName("com.example.app", "com.example.app.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
        return app;
    }

    /** The desktop icons in the order they were added. */
    public static List<Icon> desktopIcons() {
        ViewGroup total = (ViewGroup) DesktopActivity.desktop.getChildAt(0);
        List<Icon> icons = new ArrayList<>();
        for (int i = 0; i < total.getChildCount(); i++)
            icons.add((Icon) total.getChildAt(i));
        return icons;
    }

    /** The newest open window of the given type. */
    public static <T extends Window> T window(Class<T> type) {
        for (int i = Window.openedWindows.size() - 1; i >= 0; i--)
            if (type.isInstance(Window.openedWindows.get(i)))
                return type.cast(Window.openedWindows.get(i));
        return null;
    }
}
