package com.dallavex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavex.android.activity.MainActivity;
import com.dallavex.android.activity.SplashActivity;
import com.dallavex.android.activity.WebActivity;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.manager.HttpManager;
import com.dallavex.android.request.SignInRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Drives the app as Android would under Robolectric: the backend replacement first, then screens
 * started from the intents the app itself sends.
 */
public final class AppDriver {

    static {
        BackendServer.startOnce();
    }

    private AppDriver() {
    }

    /** Runs the main looper, letting request threads post back, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets a little real time pass for requests in flight, then runs what they posted. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until HttpManager holds no request in flight. A test ends with this, as a
     * request's answer that lands later runs in the next test's set-up, where Robolectric has no
     * activity thread yet and a broadcast from it fails.
     */
    public static void finishRequests() throws Exception {
        Field requests = HttpManager.class.getDeclaredField("mRequestMap");
        requests.setAccessible(true);
        Map<?, ?> inFlight = (Map<?, ?>) requests.get(BaseApplication.getHttpManager());
        idleUntil(inFlight::isEmpty);
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent());
    }

    /** Starts the activity that the given one asked for last, with the intent it sent. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        try {
            return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through the app's own request, as LoginActivity does, and waits for the session. */
    public static void signIn(String login, String password) {
        AtomicBoolean signedIn = new AtomicBoolean();
        SignInRequest request = new SignInRequest();
        request.setLogin(login);
        request.setPassword(password);
        request.setListener(new SignInRequest.OnFinishedListener() {
            @Override
            public void onSuccess(Response response, Session session) {
                signedIn.set(true);
            }

            @Override
            public void onFailure(Response response) {
                throw new AssertionError(response.getMessage());
            }
        });
        request.send(BaseApplication.getInstance());
        idleUntil(signedIn::get);
    }

    /** The launch: the splash, its 3 s, then the activity it starts. */
    public static Activity launch() {
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash);
    }

    /** Opens a tab of MainActivity; the view of its fragment, found by the fragment's tag. */
    public static View tab(Activity main, int button, String tag) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The app's start, then the Profile tab. */
    public static MainActivity profileTab() {
        MainActivity main = (MainActivity) launch();
        main.findViewById(R.id.tab_profile).performClick();
        settle();
        return main;
    }

    /**
     * Waits for a paged list screen to show its rows, then taps one row, which must show the given
     * text; the web screen it opens, started, or null when it opens another.
     */
    public static Activity openRow(Activity screen, int rows, int row, String text) {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter().getCount() == rows + 1);
        assertTrue(screen(screen).contains(text));
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        return intent.getComponent().getClassName().equals(WebActivity.class.getName()) ? next(screen) : null;
    }

    /** Moves a finger across the view from one height to another. */
    public static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Pulls the layout down, as a person pulls to refresh. The spinner then animates and tells its
     * listener when the animation ends, which Android does while drawing and Robolectric does not
     * draw: the end is delivered to the spinner here.
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        drag(layout, 10, 600);
        assertTrue(layout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    /** HTTPS to the backend as the signed-in user, if any; the JSON answer, a failure's too. */
    public static JSONObject backend(String method, String path, Object body) throws Exception {
        Session session = BaseApplication.getConfigManager().getSession();
        String token = BaseApplication.getConfigManager().isLogined() ? session.getAuthenticationToken() : null;
        return backend(method, path, body, token, session.getUid());
    }

    /** HTTPS to the backend with these access headers, none for a null token; the JSON answer. */
    public static JSONObject backend(String method, String path, Object body, String token, String login) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://backend.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Http-X-User-Access-Token", token);
            connection.setRequestProperty("Http-X-User-Access-Login", login);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The texts a person sees on the activity, one per line. */
    public static String screen(Activity activity) {
        StringBuilder builder = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), builder);
        return builder.toString();
    }

    private static void collectTexts(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), builder);
            }
        }
    }
}
