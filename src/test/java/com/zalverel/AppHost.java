package com.zalverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.StubServer;

/**
 * The host's part of a run under Robolectric: starts the server stand-in, launches activities the way Android would
 * (the launcher's, then each one the app itself starts), runs the main looper while the app's background work
 * finishes, and reads what the top screen shows.
 */
public final class AppHost {
    public static final int PORT = 8443;
    private static StubServer server;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** One server a JVM: each Robolectric sandbox has its own AppHost, so the running one is kept in a JVM-wide place. */
    public static StubServer server() {
        if (server == null || System.getProperties().get(StubServer.class.getName()) != server) {
            Object other = System.getProperties().get(StubServer.class.getName());
            if (other != null) {
                try {
                    other.getClass().getMethod("stop").invoke(other);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            server = StubServer.start(PORT);
            System.getProperties().put(StubServer.class.getName(), server);
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
        System.getProperties().remove(StubServer.class.getName());
    }

    /** Koin is global: a new Application per test would start it again. */
    public static void reset() {
        if (GlobalContext.INSTANCE.getOrNull() != null) GlobalContext.INSTANCE.stopKoin();
        // Background tasks of this test must not write into the next test's preferences.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity launchApp(Intent extras) {
        Intent i = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                "com.zalverel.activity.SplashScreenActivity");
        if (extras != null) i.putExtras(extras).setData(extras.getData());
        return launch(i);
    }

    /** The user leaves an activity (back): it finishes and is paused, stopped and destroyed, as Android does. */
    public void leave(Activity a) {
        a.finish();
        for (ActivityController<? extends Activity> c : started) if (c.get() == a) c.pause().stop().destroy();
    }

    /** The activity on top that is not finishing, or null. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Runs the app (main looper, background tasks, activities it starts) until the condition holds on the top. */
    public Activity runUntil(Predicate<Activity> done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Activity caller = top();
                ShadowActivity.IntentForResult fr = null;
                if (caller != null) do fr = shadowOf(caller).getNextStartedActivityForResult(); while (fr != null && fr.intent != next);
                if (next.getComponent() != null && next.getComponent().getPackageName()
                        .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    Activity started = launch(next);
                    if (fr != null && fr.requestCode >= 0) forResult.add(new Object[]{started, caller, next});
                } else outside.add(next);
            }
            deliverResults();
            Activity t = top();
            if (t != null && done.test(t)) return t;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; on top: " + (t == null ? null : t.getClass().getName()));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final List<Object[]> forResult = new ArrayList<>();

    /** Like Android: when an activity started for a result finishes, its caller's onActivityResult gets the result. */
    private void deliverResults() {
        for (Object[] r : new ArrayList<>(forResult)) {
            Activity started = (Activity) r[0], caller = (Activity) r[1];
            if (!started.isFinishing() && !started.isDestroyed()) continue;
            forResult.remove(r);
            if (!caller.isDestroyed()) shadowOf(caller).receiveResult((Intent) r[2],
                    shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        }
    }

    /** Lets the app run for a while with nothing to wait for (images, late list pages). */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        runUntil(a -> System.currentTimeMillis() > end, ms + 5000);
    }

    /** The latest started activity of a class that is not finishing (maybe under others), or null. */
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (cls.isInstance(a) && !a.isFinishing() && !a.isDestroyed()) return cls.cast(a);
        }
        return null;
    }

    /** runUntil, with the main looper's clock moving on as time passes, so the app's delayed posts run too. */
    public Activity runTimedUntil(Predicate<Activity> done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                return runUntil(done, 0);
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            settle(20);
        }
    }

    /** Intents the app sent outside itself (browser, share sheet, mail). */
    public final List<Intent> outside = new ArrayList<>();

    public Activity runUntil(Class<? extends Activity> cls) {
        return runUntil(cls::isInstance, 20000);
    }

    /**
     * Runs what ends the app's process (System.exit) and gives the exit status. Network on the main thread fails
     * meanwhile, as on Android.
     */
    public static int exitStatusOf(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        Thread main = Thread.currentThread();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) {}
            @Override public void checkConnect(String host, int port) {
                if (Thread.currentThread() == main) throw new android.os.NetworkOnMainThreadException();
            }
            @Override public void checkExit(int status) { throw new SecurityException(String.valueOf(status)); }
        });
        try {
            action.run();
        } catch (SecurityException exit) {
            return Integer.parseInt(exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        throw new AssertionError("the app should have ended its process");
    }

    /** The first view of a type under v, in layout order, or null. */
    public static <T extends View> T findView(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = findView(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** Every text shown on the screen, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static void screenshot(Activity a, String path) throws IOException {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
