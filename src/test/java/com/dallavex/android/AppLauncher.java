package com.dallavex.android;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host: Robolectric creates BaseApplication, the splash runs its 3 s, and the
 * screen then on show is printed. Not part of the plain test run (README: run it by name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Activity activity = AppDriver.launch();
        AppDriver.settle();
        System.out.println("== activity: " + activity.getClass().getName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("== action bar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        System.out.println("== screen:\n" + AppDriver.screen(activity));
    }
}
