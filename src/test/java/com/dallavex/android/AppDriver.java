package com.dallavex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavex.android.activity.SplashActivity;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.request.SignInRequest;

import org.robolectric.Robolectric;

import java.time.Duration;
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
