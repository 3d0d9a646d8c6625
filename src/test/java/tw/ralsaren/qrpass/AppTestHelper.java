package tw.ralsaren.qrpass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import tw.ralsaren.qrpass.db.DBHelper;
import tw.ralsaren.qrpass.util.SocketSyncCenter;
import tw.ralsaren.qrpass.util.VolleyQueue;

/** Test helpers: the stand-in server's state, the app's singletons, waiting and dialogs. */
public class AppTestHelper {
    static final String SERVER = "http://127.0.0.1:8765/";

    /** The stand-in's starting data, from stubs/data.json. */
    public static JSONObject serverData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
    }

    public static void setServerState(JSONObject state) throws Exception {
        post("stub/state", state == null ? "" : state.toString());
    }

    public static JSONObject serverState() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "stub/state").openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    /** The app's singletons outlive one test's application: they are made again for each test. */
    public static void resetApp() throws Exception {
        // The lists' footers lay themselves out again on every draw: frames come only as the clock
        // moves on, as on a device, rather than at once without end.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        SocketSyncCenter sync = SocketSyncCenter.getInstance();
        if (sync != null) {
            sync.close();
        }
        DBHelper.closeDatabase(null);
        Field volley = VolleyQueue.class.getDeclaredField("instance");
        volley.setAccessible(true);
        if (volley.get(null) != null) {
            // Answers to an earlier test's requests are not delivered into this one.
            ((VolleyQueue) volley.get(null)).getRequestQueue().stop();
        }
        for (String[] f : new String[][]{{"tw.ralsaren.qrpass.util.SocketSyncCenter", "instance"},
                {"tw.ralsaren.qrpass.util.VolleyQueue", "instance"},
                {"tw.ralsaren.qrpass.util.SoundFactory", "instance"},
                {"tw.ralsaren.qrpass.db.DBHelper", "sInstance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        BaseConnectActivity.LastCheckTime = 0;
        // The application was created before the test began: it creates them again for this test.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Runs the main looper until the condition holds; the network and the quest queues run on their
     * own threads. A condition that throws (a row that a download has out for a moment) does not hold yet.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        RuntimeException last = null;
        while (true) {
            step();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting", last);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, its clock moved on by one frame. */
    static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets pending work settle for a while: ms on the main looper's clock and at least as long in real time. */
    public static void settle(long ms) {
        for (long i = 0; i < ms; i += 20) {
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a shown dialog holding the text, and returns the dialog. */
    public static Dialog awaitDialog(String text) {
        try {
            await(() -> shownDialog() != null && texts(shownDialog().getWindow().getDecorView()).contains(text));
        } catch (AssertionError e) {
            Dialog latest = ShadowDialog.getLatestDialog();
            throw new AssertionError("no dialog with " + text + "; latest: "
                    + (latest == null ? "none" : latest.isShowing() + " " + texts(latest.getWindow().getDecorView())));
        }
        return shownDialog();
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Clicks the visible view showing the text in the dialog. */
    public static void click(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
        if (v == null) {
            throw new AssertionError("no " + text + " in " + texts(dialog.getWindow().getDecorView()));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible view under v that the test accepts. */
    static View find(View v, Predicate<View> test) {
        if (v.getVisibility() == View.VISIBLE && test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
