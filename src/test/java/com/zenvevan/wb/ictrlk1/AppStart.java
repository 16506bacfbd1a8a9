/*
 * Launches the app's entry screen under Robolectric and prints its texts, then follows and prints
 * at most one screen that it starts. This lets the start-up screens be looked at without a device.
 */
package com.zenvevan.wb.ictrlk1;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on a fresh install with Robolectric as its host (not a test): launches the
 * manifest's launcher activity, runs the main looper past the splash delay, and prints which
 * activity is in front and the texts it shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The service binder must be registered before any activity binds to it.
        Host.registerService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity front = Host.open(launch);
        print(front);
        // Null when the first screen starts nothing within 5 s, and then only one screen is
        // printed.
        Intent next = Host.nextStarted(front);
        if (next != null) {
            front = Host.open(next);
            print(front);
        }
    }

    private static void print(Activity activity) {
        System.out.println("In front: " + activity.getClass().getName());
        for (String text : Host.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
