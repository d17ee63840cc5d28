/*
 * Serves as a base for Robolectric tests that run the app against an ApiStandIn server. Before
 * each test it resets the static state of ModelManager and MyProfile by reflection and starts a
 * new server. After each test it destroys every activity started through start and stops the
 * server. Helpers sign in with a token the server issues, run the main looper until a condition
 * holds, fetch JSON directly, find fragments by type and url, and send touches and list taps.
 */
package com.appspot.parisienneapps.drip;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.appspot.parisienneapps.drip.model.ModelManager;
import com.appspot.parisienneapps.drip.model.MyProfile;
import com.appspot.parisienneapps.drip.util.PrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.ApiStandIn;

/**
 * Runs the app under Robolectric against the API stand-in, which each test starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String API = "https://api.dribbble.com/v1/";
    protected ApiStandIn server;
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Each test is a fresh start of the app: its process-wide models begin empty.
        setStatic(ModelManager.class, "lastAccessTime", 0L);
        // A new MyProfile replaces the shared instance, so no profile loaded in an earlier test
        // carries over.
        setStatic(MyProfile.class, "sMyProfile", new MyProfile());
        server = ApiStandIn.start();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : mControllers) {
            // Each activity is taken through pause, stop and destroy before the server stops.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Restarts the stand-in on a copy of its seed that change has edited. */
    protected void restartServer(Consumer<JsonObject> change) throws IOException {
        // The seed path is relative, so tests must run with the project root as the working
        // directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api/seed.json"))))
                .getAsJsonObject();
        change.accept(seed);
        // The edited seed goes to a new temp file, so stubs/api/seed.json stays unchanged for
        // other tests.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes());
        server = ApiStandIn.start(file);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows writing a private static field; a wrong field name throws
        // NoSuchFieldException, which fails setup.
        field.setAccessible(true);
        field.set(null, value);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected void signIn(String username) {
        // The token comes from the server, so the app's requests are authorised as that user.
        PrefUtils.saveToken(context(), server.tokenFor(username));
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return start(new Intent(context(), activityClass), activityClass);
    }

    protected <T extends Activity> T start(Intent intent, Class<T> activityClass) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // when the test gets it.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper, with real time for the network, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Each of up to 200 rounds moves the looper clock 250 ms and then sleeps 50 ms of real
        // time for network threads, so the wait lasts at least 10 s before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Fetches a url from the stand-in as JSON text, with the app's client key. */
    protected static String get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder()
                .url(url + "?access_token=" + com.appspot.parisienneapps.drip.util.Consts.API_KEY)
                .build()).execute().body().string();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type, String url) {
        for (Fragment fragment : fragments(activity.getFragmentManager())) {
            // With a null url, the first fragment of the type matches; otherwise the fragment's
            // url argument must be equal, so the fragments checked need arguments.
            if (type.isInstance(fragment) && (url == null
                    || url.equals(fragment.getArguments().getString("url")))) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** The manager's fragments and, after each, those of its child manager. */
    protected static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            all.add(fragment);
            // The order is depth-first: each fragment is followed by its whole child subtree
            // before its next sibling.
            all.addAll(fragments(fragment.getChildFragmentManager()));
        }
        return all;
    }

    /** Drags down across view, as a pull to refresh. */
    protected static void pull(View view) {
        long time = SystemClock.uptimeMillis();
        // The gesture goes down at y 100, moves to 200, 300 and 400, then ends with an up at 400,
        // a 300 px downward drag at x 100.
        for (int y = 100; y <= 400; y += 100) {
            int action = y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    protected static void tap(AbsListView list, int position) {
        // The child index is shifted by the first visible position, so the row must be on screen
        // or child is null.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
    }

    protected static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    protected static View child(View group, int index) {
        return ((ViewGroup) group).getChildAt(index);
    }
}
